/*
 * Draws a marker bitmap at the latest point passed to onPoint, with a pulse bitmap on top whose
 * alpha climbs from 0 to 240 and back in steps of 10. Each non-shadow draw pass projects the point
 * to pixels, draws both bitmaps in a square centred on it, then asks the map view to redraw that
 * square again after 50 ms, so the fade keeps going while a point is set. Until a point arrives
 * nothing is drawn.
 */
package velrato.android.app.cardio.ui.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import velrato.android.app.cardio.PointListener;

/**
 * Overlay that draws a pulsing marker on the map
 *
 */
public class PulsingMarkerOverlay extends Overlay implements PointListener {

    private Paint bitmapPaint = new Paint();
    private Paint pulsePaint = new Paint();

    private final Bitmap markerBitmap;
    private final Bitmap pulseBitmap;
    private GeoPoint drawnPoint;
    private Point pixelPoint;

    private GeoPoint point;
    /**
     * Half the marker's intrinsic width, used for both axes and for the pulse bitmap too, so both
     * are placed as squares of the marker's width.
     */
    private int halfWidth;

    private long lastPulseTime;
    private int alpha = 0;
    private int alphaStep = 10;

    public PulsingMarkerOverlay(Drawable markerDrawable, Drawable pulseDrawable) {
        markerBitmap = ((BitmapDrawable) markerDrawable).getBitmap();
        pulseBitmap = ((BitmapDrawable) pulseDrawable).getBitmap();
        halfWidth = markerDrawable.getIntrinsicWidth()/2;
    }

    @Override
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        if (!shadow && point!=null) {
            this.drawnPoint = point;

            // The first call passes null, so the projection returns a new Point; later calls
            // refill that same Point.
            pixelPoint = mapView.getProjection().toPixels(point,pixelPoint);

            int left = pixelPoint.x -halfWidth;
            int top = pixelPoint.y -halfWidth;
            int bottom = pixelPoint.y +halfWidth;
            int right = pixelPoint.x +halfWidth;

            canvas.drawBitmap(markerBitmap, left, top, bitmapPaint);

            // calculate alpha used for fading
            if (when - lastPulseTime > 50) {
                lastPulseTime = when;

                alpha += alphaStep;
                // The step flips at the ends: 230 plus 10 reaches 240 and turns the step to -10;
                // 10 minus 10 reaches 0 and turns it back to +10.
                if (alpha >= 240) {
                    alphaStep = -10;
                }
                if (alpha <= 0) {
                    alphaStep = 10;
                }
            }
            pulsePaint.setAlpha(alpha);

            // draw the pulse
            canvas.drawBitmap(pulseBitmap, left, top, pulsePaint);

            // reinvalidate pulse
            mapView.invalidate(left, top, right, bottom);
            mapView.postInvalidateDelayed((long) (1000f/20f), left, top, right, bottom);
        }
        // False asks for no immediate redraw; the delayed invalidate above drives the pulse
        // instead.
        return false;
    }

    @Override
    public void onPoint(GeoPoint point) {
        // Only stores the point; it shows on the next draw pass.
        this.point = point;
    }
}
