/*
 * Stand-in for the Google Maps v1 add-on's Overlay: something a MapView draws and offers touches
 * and taps to. By default it draws nothing and takes nothing.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay
{
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
	}

	/**
	 * Draws through draw(Canvas, MapView, boolean) and asks for no immediate redraw.
	 */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when)
	{
		draw(canvas, mapView, shadow);
		return false;
	}

	public boolean onTouchEvent(MotionEvent event, MapView mapView)
	{
		return false;
	}

	public boolean onTap(GeoPoint point, MapView mapView)
	{
		return false;
	}
}
