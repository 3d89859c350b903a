/*
 * Stand-in for the Google Maps v1 add-on's Projection: a linear mapping between microdegrees and
 * the MapView's pixels around its centre, at the current zoom. fromPixels is the inverse of
 * toPixels (to the nearest microdegree).
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection
{
	private final MapView mapView;

	Projection(MapView mapView)
	{
		this.mapView = mapView;
	}

	/**
	 * Pixels per microdegree at a zoom level: 256 pixels span 360 degrees at level 0, and each
	 * level doubles that.
	 */
	static double scale(int zoom)
	{
		return 256.0 * (1 << zoom) / 360e6;
	}

	/**
	 * Fills out with the pixel of the point and returns it; a new Point is made when out is null.
	 */
	public Point toPixels(GeoPoint in, Point out)
	{
		if (out == null)
			out = new Point();
		double scale = scale(mapView.zoom);
		out.x = (int)Math.round(mapView.getWidth() / 2.0 + (in.getLongitudeE6() - mapView.centreLongitudeE6) * scale);
		// Latitude scales linearly here, not by the real Mercator projection, so points away from
		// the equator are placed differently.
		out.y = (int)Math.round(mapView.getHeight() / 2.0 - (in.getLatitudeE6() - mapView.centreLatitudeE6) * scale);
		return out;
	}

	public GeoPoint fromPixels(int x, int y)
	{
		double scale = scale(mapView.zoom);
		return new GeoPoint(
			(int)Math.round(mapView.centreLatitudeE6 + (mapView.getHeight() / 2.0 - y) / scale),
			(int)Math.round(mapView.centreLongitudeE6 + (x - mapView.getWidth() / 2.0) / scale));
	}
}
