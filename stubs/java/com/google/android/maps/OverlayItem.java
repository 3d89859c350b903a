/*
 * Stand-in for the Google Maps v1 add-on's OverlayItem: a point with an optional marker of its
 * own. The title and snippet are not shown here, so they are not kept.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem
{
	private final GeoPoint point;
	/** Null means the ItemizedOverlay's default marker. */
	Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet)
	{
		this.point = point;
	}

	public GeoPoint getPoint()
	{
		return point;
	}

	public void setMarker(Drawable marker)
	{
		this.marker = marker;
	}
}
