/*
 * Callback interface that receives one GeoPoint for each onPoint call.
 */
package velrato.android.app.cardio;

import com.google.android.maps.GeoPoint;

public interface PointListener {
    void onPoint(GeoPoint geoPoint);
}
