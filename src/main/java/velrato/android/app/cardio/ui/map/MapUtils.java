package velrato.android.app.cardio.ui.map;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;

import java.util.List;

/**
 * Helper class for handling GPS and Maps
 *
 */
public abstract class MapUtils {

    /**
     * Centres the map on the middle of the points' bounding box, and zooms to that box only when
     * zoom is true.
     */
    public static void zoomToFit(MapController ctrl, List<GeoPoint> points, boolean zoom)
    {
        // Each bound starts at the opposite extreme, so the first point sets all four.
        int top = Integer.MIN_VALUE;
        int bottom = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int left = Integer.MAX_VALUE;
        for (GeoPoint point : points) {
            int lat = point.getLatitudeE6();
            int lng = point.getLongitudeE6();
            if (lat > top) top = lat;
            if (lng > right) right = lng;
            if (lng < left) left = lng;
            if (lat < bottom) bottom = lat;
        }
        // The middle of the box, not the mean of the points, keeps every point in view.
        long latMid = ((long)top + bottom) / 2;
        long lngMid = ((long)right + left) / 2;
        int latSpan = top - bottom;
        int lngSpan = right - left;
        if (zoom) {
            // The 1.2 factor leaves a 20% margin: a 500,000 span requests 600,000.
            ctrl.zoomToSpan((int)(1.2f * latSpan), (int)(1.2f * lngSpan));
        }
        ctrl.animateTo(new GeoPoint((int)latMid, (int)lngMid));
    }



    /** Returns the number of kilometers per degree latitude.
     *
     * @param latPoint a GeoPoint at which to calculate the distance.
     * @return The number of kilometers per degree latitude.
     */
    public static double kmPerLatitudeDegree( GeoPoint latPoint )
    {
        // abs gives north and south the same result. For example, 52,000,000 is 52.0 degrees, and
        // 110.51 + 0.7228 gives about 111.23 km.
        double lat = Math.abs( latPoint.getLatitudeE6() / 1E6 );

        // Polynomial approximation based on the latitude
        double kmPerLatDegree = 110.51 + 0.0139 * lat;
        return kmPerLatDegree;
    }

    /** Returns the number of kilometers per degree longitude.
     *
     * @param lngPoint a GeoPoint at which to calculate the distance.
     * @return The number of kilometers per degree longitude.
     */
    public static double kmPerLongitudeDegree( GeoPoint lngPoint )
    {
        // Polynomial approximation based on the latitude
        double kmPerLngDegree =
                0.0572 * Math.abs(lngPoint.getLatitudeE6() / 1E6)
                + (0.0000700 * Math.pow( Math.abs(lngPoint.getLatitudeE6() / 1E6), 3.0 )
                - 0.0203 * Math.pow( Math.abs(lngPoint.getLatitudeE6() / 1E6), 2.0 ))
                + 111.24;

        // The result depends only on latitude: 111.24 km at the equator and about 56.7 km at 60
        // degrees.
        return kmPerLngDegree;
    }




}
