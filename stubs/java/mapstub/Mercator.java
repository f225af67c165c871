/*
 * Shared by the map SDK stand-ins (Baidu and Google, neither can be had): Web Mercator, with the
 * whole world 256 pixels wide at zoom 0, and the camera's target at the view's centre.
 */
package mapstub;

import android.graphics.Point;

public class Mercator {
	private final double x0, y0, world;
	private final int width, height;

	public Mercator(double targetLat, double targetLng, double zoom, int width, int height) {
		x0 = x(targetLng);
		y0 = y(targetLat);
		world = 256 * Math.pow(2, zoom);
		this.width = width;
		this.height = height;
	}

	private static double x(double lng) {
		return (lng + 180) / 360;
	}

	private static double y(double lat) {
		double r = Math.toRadians(Math.max(-85, Math.min(85, lat)));
		return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2;
	}

	public Point toScreen(double lat, double lng) {
		return new Point((int) Math.round((x(lng) - x0) * world + width / 2.0),
				(int) Math.round((y(lat) - y0) * world + height / 2.0));
	}

	/** The latitude and longitude at a screen point. */
	public double[] fromScreen(Point p) {
		double mx = x0 + (p.x - width / 2.0) / world;
		double my = y0 + (p.y - height / 2.0) / world;
		return new double[] { Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my)))), mx * 360 - 180 };
	}

	/** The largest zoom at which the box fits the view with the padding around it. */
	public static float fit(double north, double east, double south, double west, int width, int height, int padding) {
		double dx = Math.max(1e-9, x(east) - x(west)) * 256, dy = Math.max(1e-9, y(south) - y(north)) * 256;
		double scale = Math.min((width - 2 * padding) / dx, (height - 2 * padding) / dy);
		return (float) Math.floor(Math.log(Math.max(scale, 1e-9)) / Math.log(2));
	}
}
