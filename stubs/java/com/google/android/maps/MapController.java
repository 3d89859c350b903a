/*
 * Stand-in for the Google Maps v1 add-on's MapController: moves the centre and changes the zoom
 * of its MapView, then asks it to redraw.
 */
package com.google.android.maps;

public class MapController
{
	private final MapView mapView;

	MapController(MapView mapView)
	{
		this.mapView = mapView;
	}

	public void setZoom(int zoomLevel)
	{
		mapView.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoomLevel));
		mapView.postInvalidate();
	}

	/**
	 * Recentres the map on the point at once.
	 */
	public void animateTo(GeoPoint point)
	{
		mapView.centreLatitudeE6 = point.getLatitudeE6();
		mapView.centreLongitudeE6 = point.getLongitudeE6();
		mapView.postInvalidate();
	}

	/**
	 * Picks the closest zoom at which both spans fit in the view.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6)
	{
		int level = MapView.MAX_ZOOM;
		while (level > MapView.MIN_ZOOM
			&& (latSpanE6 * Projection.scale(level) > mapView.getHeight()
				|| lonSpanE6 * Projection.scale(level) > mapView.getWidth()))
			level--;
		setZoom(level);
	}

	/**
	 * Zooms in one level, keeping the point under the pixel (x, y) at that pixel.
	 */
	public void zoomInFixing(int x, int y)
	{
		// The real zoomInFixing animates and returns whether it zoomed; this one jumps at once and
		// returns nothing.
		if (mapView.zoom >= MapView.MAX_ZOOM)
			return;
		GeoPoint fixed = mapView.getProjection().fromPixels(x, y);
		mapView.zoom++;
		double scale = Projection.scale(mapView.zoom);
		mapView.centreLatitudeE6 = (int)Math.round(fixed.getLatitudeE6() - (mapView.getHeight() / 2.0 - y) / scale);
		mapView.centreLongitudeE6 = (int)Math.round(fixed.getLongitudeE6() - (x - mapView.getWidth() / 2.0) / scale);
		mapView.postInvalidate();
	}
}
