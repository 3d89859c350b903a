/*
 * Decodes an encoded polyline string into GeoPoints, adding them to the given list or to a new
 * list when null is passed. Each point is two variable-length signed numbers, latitude then
 * longitude, each added as a delta to the running value.
 */
package velrato.android.app.cardio;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public abstract class PolylineDecoder {
    public static List decodePolyline(String encoded, List decoded) {
        if (decoded == null) {
            decoded = new ArrayList();
        }
        int len = encoded.length();
        int lat = 0;
        int lng = 0;
        int index = 0;
        while (index < len) {
            int shift = 0;
            int result = 0;
            while (true) {
                // Each character minus 63 carries five data bits, lowest bits first, and a value
                // of 32 or more means another chunk follows. A truncated string makes charAt
                // throw.
                int b = encoded.charAt(index) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
                index++;
                if (b < 32) {
                    break;
                }
            }
            // Odd results are negative: 3 gives ~1, which is -2, and 4 gives 2.
            if ((result & 1) != 0) {
                result = ~(result >> 1);
            } else {
                result >>= 1;
            }
            lat += result;
            shift = 0;
            result = 0;
            while (true) {
                int b = encoded.charAt(index) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
                index++;
                if (b < 32) {
                    break;
                }
            }
            if ((result & 1) != 0) {
                result = ~(result >> 1);
            } else {
                result >>= 1;
            }
            lng += result;
            // Values are in 1e-5 degrees and are scaled to microdegrees: 3850000 becomes 38500000.
            GeoPoint p = new GeoPoint((int)(lat / 100000.0 * 1e6), (int)(lng / 100000.0 * 1e6));
            decoded.add(p);
        }
        return decoded;
    }
}
