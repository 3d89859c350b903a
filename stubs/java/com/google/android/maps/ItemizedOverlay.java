/*
 * Stand-in for the Google Maps v1 add-on's ItemizedOverlay: draws each item's marker at its point
 * and turns a tap on a marker into onTap(index).
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay
{
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();
	private int lastFocusedIndex = -1;

	public ItemizedOverlay(Drawable defaultMarker)
	{
		this.defaultMarker = defaultMarker;
	}

	/**
	 * Gives the marker bounds centred on (0, 0), so it is drawn centred on its point.
	 */
	protected static Drawable boundCenter(Drawable marker)
	{
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height / 2, width - width / 2, height - height / 2);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Rereads the items through size() and createItem(i); subclasses call it after each change.
	 */
	protected final void populate()
	{
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
	}

	protected void setLastFocusedIndex(int i)
	{
		lastFocusedIndex = i;
	}

	/**
	 * The item after (or before) the last focused one, or null past either end.
	 */
	public Item nextFocus(boolean forward)
	{
		int next = lastFocusedIndex + (forward ? 1 : -1);
		return next >= 0 && next < items.size() ? items.get(next) : null;
	}

	protected boolean onTap(int index)
	{
		return false;
	}

	/**
	 * Finds the topmost item whose marker covers the tapped pixel and hands its index to
	 * onTap(int).
	 */
	@Override public boolean onTap(GeoPoint point, MapView mapView)
	{
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(point, null);
		Point pixel = new Point();
		for (int i = items.size() - 1; i >= 0; i--)
		{
			Item item = items.get(i);
			projection.toPixels(item.getPoint(), pixel);
			if (markerOf(item).getBounds().contains(tap.x - pixel.x, tap.y - pixel.y))
				return onTap(i);
		}
		return false;
	}

	@Override public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		// The shadow pass draws nothing here, unlike the Maps add-on, which draws each marker's
		// shadow in that pass.
		if (shadow)
			return;
		Point pixel = new Point();
		for (Item item : items)
		{
			mapView.getProjection().toPixels(item.getPoint(), pixel);
			canvas.save();
			canvas.translate(pixel.x, pixel.y);
			markerOf(item).draw(canvas);
			canvas.restore();
		}
	}

	private Drawable markerOf(Item item)
	{
		return item.marker != null ? item.marker : defaultMarker;
	}
}
