/*
 * Zooms the map in one level on a double tap, keeping the tapped pixel fixed, and consumes the
 * event.
 */
package velrato.android.app.cardio.ui.map;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ZoomOnDoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    final TapMapView mapView;

    ZoomOnDoubleTapListener(TapMapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        this.mapView.getController().zoomInFixing((int) e.getX(), (int) e.getY());
        return true;
    }}
