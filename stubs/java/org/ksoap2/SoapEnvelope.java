/*
 * Stand-in for the ksoap2 SOAP client library, which no registry serves: the envelope of a SOAP 1.1
 * call, with only the members the app's WebService uses. Not the library's own code.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyIn;
	public Object bodyOut;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
