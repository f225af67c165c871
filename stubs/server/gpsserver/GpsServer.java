/*
 * Stand-in for the GPS web service the app talks to (the real server cannot be had): a SOAP 1.1
 * endpoint on the JDK's HTTP server. Each call is answered by GpsMethods from the state in GpsData.
 *
 * Alone:  java -cp target/classes gpsserver.GpsServer 8080 stubs/server/gps-data.txt
 * Tests:  GpsServer.start(0, "stubs/server/gps-data.txt") on a free port of 127.0.0.1.
 */
package gpsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GpsServer {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String NS = "http://tempuri.org/";

	private final HttpServer http;
	private final GpsData data;
	private final GpsMethods methods;

	private GpsServer(int port, String dataFile) throws Exception {
		data = GpsData.load(dataFile);
		methods = new GpsMethods(data);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	public static GpsServer start(int port, String dataFile) throws Exception {
		return new GpsServer(port, dataFile);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		GpsServer server = start(port, args.length > 1 ? args[1] : "stubs/server/gps-data.txt");
		System.out.println("GPS service stand-in at " + server.url());
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/openapiv3.asmx";
	}

	public GpsData data() {
		return data;
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) {
		int code = 200;
		String reply;
		try {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				body.write(buffer, 0, n);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element soapBody = (Element) factory.newDocumentBuilder()
					.parse(new java.io.ByteArrayInputStream(body.toByteArray()))
					.getElementsByTagNameNS(ENV, "Body").item(0);
			Element call = firstElement(soapBody);
			Map<String, String> params = new LinkedHashMap<String, String>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element)
					params.put(n.getLocalName(), n.getTextContent());
			String method = call.getLocalName();
			String result = methods.call(method, params);
			reply = "<" + method + "Response xmlns=\"" + NS + "\"><" + method + "Result>" + escape(result)
					+ "</" + method + "Result></" + method + "Response>";
		} catch (Exception e) {
			code = 500;
			reply = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e))
					+ "</faultstring></soap:Fault>";
		}
		try {
			byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
					+ "\"><soap:Body>" + reply + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(code, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		throw new IllegalArgumentException("empty SOAP body");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
