package velrato.android.app.cardio.route;

import com.google.android.maps.GeoPoint;

import velrato.android.app.cardio.ui.map.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Creates a list of locations that represent a route, based on a specified distance
 */
public class RouteShapeGenerator {

    // each variant lists {latitude, longitude} multipliers of the step size
    private static int[][][] offsets = new int[][][]{

            // rectangle, 2x size in north direction
            {{0, 1}, {2, 1}, {2, -1}, {0, -1}},
            {{0, 1}, {-2, 1}, {-2, -1}, {0, -1}},

            // rectangle, 2x size in east direction
            {{-1, 0}, {-1, 2}, {1, 2}, {1, 0}},
            {{-1, 0}, {-1, -2}, {1, -2}, {1, 0}},

            {{0, 2}, {2, 2}, {2, 0}},
            {{0, 2}, {-2, 2}, {-2, 0}},

            {{0, -2}, {-2, -2}, {-2, 0}},

            {{0, -2}, {2, -2}, {2, 0}},

            {{1, 1}, {0, 2}, {-1, 1}},
            {{1, -1}, {0, -2}, {-1, -1}},

            {{1, 1}, {2, 0}, {1, -1}},
            {{-1, 1}, {-2, 0}, {-1, -1}},

            {{0, 1}, {1, 1}, {1, -1}, {0, -1}},

            {{0, 1}, {-1, 1}, {-1, -1}, {0, -1}},

            {{-1, 0}, {-1, 1}, {1, 1}, {1, 0}},

            {{-1, 0}, {-1, -1}, {1, -1}, {1, 0}},

            {{0, 2}, {1, 2}, {1, 0}},

            {{0, -2}, {1, -2}, {1, 0}},

            {{0, -2}, {-1, -2}, {-1, 0}},

            {{0, 2}, {-1, 2}, {-1, 0}},

            {{-2, 0}, {-2, 1}, {0, 1}},
            {{2, 0}, {2, 1}, {0, 1}},
            {{2, 0}, {2, -1}, {0, -1}},
            {{-2, 0}, {-2, -1}, {0, -1}}
    };


    // number of offset variants
    static private int variantCount = 24;

    /**
     * Create a list of points that represent a route
     *
     * @param distance total required distance
     * @param start    origin
     * @return collection of locations that represent a fully closed route
     */
    public static List buildShape(int distance, GeoPoint start) {

        List<GeoPoint> result = new ArrayList<GeoPoint>();

        // Picks a new random variant on every call, so repeated calls for the same start can give
        // different shapes. variantCount must not exceed the 24 rows of offsets.
        int variant = new Random().nextInt(variantCount);

        int originLat = start.getLatitudeE6();
        int originLng = start.getLongitudeE6();

        // actual increment across x/y...
        int yinc = 0;
        int xinc = 0;

        // how the step size is derived from the distance
        final int METHOD_UNKNOWN = 0;
        final int METHOD_DIV_5_10 = 1;
        final int METHOD_DIV_5_10_DIAG = 2;
        final int METHOD_DIV_4_10 = 3;

        // control distance increment across x/y...
        int method = METHOD_UNKNOWN;

        // Variants 0-7 use distance/10 steps, 8-11 (the diamond shapes) use a diagonal step, and
        // 12-23 use distance/8 steps. METHOD_UNKNOWN is never used, since nextInt never returns
        // variantCount.
        if (variant < 8) {

            method = METHOD_DIV_5_10;

        } else if (variant >= 8 && variant < 12) {

            method = METHOD_DIV_5_10_DIAG;

        } else if (variant < variantCount) {

            method = METHOD_DIV_4_10;
        }

        switch (method) {

            case METHOD_DIV_5_10:

                // Converts kilometres to microdegrees. For example, distance 8 at 111 km per
                // latitude degree gives yinc = 8 / 10 / 111 * 1E6 ≈ 7207. Longitude uses its own
                // km per degree because that varies with latitude.
                yinc = (int) (distance / 10d / MapUtils.kmPerLatitudeDegree(start) * 1E6d);
                xinc = (int) (distance / 10d / MapUtils.kmPerLongitudeDegree(start) * 1E6d);

                break;

            case METHOD_DIV_5_10_DIAG:

                // take square root of area defined by desired distance
                yinc = (int) (Math.sqrt(Math.pow(distance, 2) / 2) / 5d / MapUtils.kmPerLatitudeDegree(start) * 1E6d);
                xinc = (int) (Math.sqrt(Math.pow(distance, 2) / 2) / 5d / MapUtils.kmPerLongitudeDegree(start) * 1E6d);

                break;

            case METHOD_DIV_4_10:

                yinc = (int) (distance / 8d / MapUtils.kmPerLatitudeDegree(start) * 1E6d);
                xinc = (int) (distance / 8d / MapUtils.kmPerLongitudeDegree(start) * 1E6d);

                break;
        }

        // The start is added at both ends so the route closes on itself. Offsets multiply yinc for
        // latitude and xinc for longitude.
        result.add(start);

        // collect the points...
        for (int i = 0; i < offsets[variant].length; i++) {

            result.add(new GeoPoint(originLat + (offsets[variant][i][0] * yinc), originLng + (offsets[variant][i][1] * xinc)));
        }

        result.add(start);

        return result;
    }
}
