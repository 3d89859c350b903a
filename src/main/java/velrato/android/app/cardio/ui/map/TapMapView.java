/*
 * MapView that passes each touch event first to a gesture detector whose listener zooms on double
 * tap. Events the detector does not consume go to the normal map handling. All three constructors
 * install the detector, so the view works whether it is created in code or inflated from XML.
 */
package velrato.android.app.cardio.ui.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.MapView;

public class TapMapView extends MapView
{
	private GestureDetector gestureDetector;

	public TapMapView(Context context, String apiKey)
	{
		super(context, apiKey);
		initGestures();
	}

	public TapMapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initGestures();
	}

	public TapMapView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initGestures();
	}

	private void initGestures()
	{
		gestureDetector = new GestureDetector(new ZoomOnDoubleTapListener(this));
	}

	@Override public boolean onTouchEvent(MotionEvent event)
	{
		// A consumed gesture stops here, so the map does not also pan or zoom on it.
		if (gestureDetector.onTouchEvent(event))
			return true;
		return super.onTouchEvent(event);
	}
}
