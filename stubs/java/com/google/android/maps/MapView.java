/*
 * Stand-in for the Google Maps v1 add-on's MapView: a view with no map tiles. It paints a plain
 * background, draws its overlays in list order, hands each touch to the overlays (topmost first)
 * and a plain tap to their onTap.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View
{
	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;
	private static final int BACKGROUND = Color.rgb(0xee, 0xee, 0xe6);

	/** The point shown at the view's centre, and the zoom level; MapController changes them. */
	int centreLatitudeE6;
	int centreLongitudeE6;
	int zoom = MIN_ZOOM;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private final int touchSlop;
	private boolean tapping;
	private float downX;
	private float downY;

	public MapView(Context context, String apiKey)
	{
		// The API key is ignored; no tiles are fetched.
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController()
	{
		return controller;
	}

	/**
	 * The live list of overlays, drawn in list order (the last one on top).
	 */
	public List<Overlay> getOverlays()
	{
		return overlays;
	}

	public Projection getProjection()
	{
		return projection;
	}

	@Override protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(BACKGROUND);
		long when = SystemClock.uptimeMillis();
		for (int i = 0; i < overlays.size(); i++)
			overlays.get(i).draw(canvas, this, false, when);
	}

	/**
	 * Offers the touch to the overlays, topmost first. If none takes it, a down and up that stay
	 * within the touch slop make a tap, offered to the overlays' onTap in the same order.
	 */
	@Override public boolean onTouchEvent(MotionEvent event)
	{
		for (int i = overlays.size() - 1; i >= 0; i--)
			if (overlays.get(i).onTouchEvent(event, this))
				return true;

		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			tapping = true;
			downX = event.getX();
			downY = event.getY();
			break;
		// Dragging does not pan the map as in the real MapView; a move past the slop only ends the
		// tap.
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop)
				tapping = false;
			break;
		case MotionEvent.ACTION_UP:
			if (tapping)
			{
				GeoPoint point = projection.fromPixels((int)event.getX(), (int)event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--)
					if (overlays.get(i).onTap(point, this))
						break;
			}
			tapping = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			tapping = false;
			break;
		default:
			break;
		}
		return true;
	}
}
