/*
 * Draws a route as straight segments between the stored GeoPoints, in list order, with one stroke
 * paint set up by the constructor. setPoints, addPoint, addPoints and clear change the list only,
 * and the change shows on the next draw pass.
 */
package velrato.android.app.cardio.ui.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple overlay to draw routes on a MapView
 *
 */
public class RouteOverlay extends Overlay {

    /**
     * Reused on every draw so no Point is allocated per segment.
     */
    private Point lastPixel;
    private Point currentPixel;

    /**
     * A raw list: each element must be a GeoPoint, or draw throws ClassCastException.
     */
    private List points = new ArrayList();
    private Paint linePaint = new Paint();

    public RouteOverlay(int color, int strokeWidth, int alpha) {
        this.lastPixel = new Point();
        this.currentPixel = new Point();

        // Prepare the paint for drawing route
        linePaint.setColor(color);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidth);
        // Set after the colour, because setColor also sets alpha from the colour's alpha.
        linePaint.setAlpha(alpha);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

    }

    /**
     * Keeps the caller's list itself, so later addPoint or clear edits that list; null makes draw
     * throw.
     */
    public void setPoints(List points) {
        this.points = points;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) return;
        // A route needs two points for one segment.
        if (points.size() <= 1) return;

        Projection projection = mapView.getProjection();
        projection.toPixels((GeoPoint)points.get(0), lastPixel);

        for (int i = 1; i < points.size(); i++) {
            projection.toPixels((GeoPoint)points.get(i), currentPixel);
            canvas.drawLine(lastPixel.x, lastPixel.y, currentPixel.x, currentPixel.y, linePaint);
            // The end of this segment becomes the start of the next; three points give two joined
            // lines.
            lastPixel.x = currentPixel.x;
            lastPixel.y = currentPixel.y;
        }
    }

    public void addPoint(GeoPoint point) {
        points.add(point);
    }

    public void addPoints(List points) {
        this.points.addAll(points);
    }

    public void clear() {
        points.clear();
    }
}
