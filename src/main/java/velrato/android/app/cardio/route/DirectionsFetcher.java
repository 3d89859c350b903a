/*
 * Builds a walking-directions request URL from a list of address strings, fetches the JSON answer
 * over HTTP and extracts the summed distance and duration, the start and end addresses and points,
 * and the encoded overview polyline. All of this work happens in the list constructor; the
 * no-argument constructor only sets empty defaults. Network failures, parse failures and empty
 * results set failed instead of throwing, so callers check isFailed() before they use
 * getDistance() or getPolyline().
 */
package velrato.android.app.cardio.route;

import com.google.android.maps.GeoPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsFetcher {

    /**
     * Summed over the legs of every route that is parsed, so when two routes are read their totals
     * add together; the service reports them in metres and seconds.
     */
    private int distance, duration;

    private String startAddress;
    private GeoPoint startPoint;

    private String endAddress;
    private GeoPoint endPoint;

    private String polyline;

    private boolean failed;

    /**
     * The first entry is the origin, the last is the destination, and every entry between them
     * becomes a waypoint, joined by %7C, the URL-encoded pipe. For example, [A, B, C, D] gives
     * origin=A&destination=D&waypoints=B%7CC. Entries are appended as they are, so they must
     * already be URL-safe, and the list needs at least one element.
     */
    public static String buildUrl(List list) {

        StringBuilder url = new StringBuilder();

        url.append("http://maps.googleapis.com/maps/api/directions/json?");

        url.append("origin=").append((String) list.get(0));
        url.append("&destination=").append((String) list.get(list.size() - 1));

        url.append("&waypoints=");

        for (int i = 1; i < list.size() - 1; i++) {

            url.append((String) list.get(i));

            if (i <= list.size() - 3) {

                url.append("%7C");
            }
        }

        url.append("&mode=walking&sensor=false");

        return url.toString();
    }

    public DirectionsFetcher() {

        distance = 0;

        duration = 0;

        startAddress = "";
        startPoint = new GeoPoint(0, 0);

        endAddress = "";
        endPoint = new GeoPoint(0, 0);

        polyline = "";
    }

    public DirectionsFetcher(List addresses) {

        // The request blocks on network I/O, so Android does not allow this constructor on the
        // main thread.
        String url = buildUrl(addresses);

        // calc how many points/segments we got...
        int legs = addresses.size() - 1;

        // just ping one url...
        HttpClient client = new DefaultHttpClient();

        HttpGet get = new HttpGet(url);

        HttpEntity entity;

        String result = "";

        distance = 0;

        duration = 0;

        try {
            entity = client.execute(get).getEntity();

            BufferedReader br = new BufferedReader(new InputStreamReader(
                    entity.getContent()));

            String line;
            // Lines are concatenated without separators, which the JSON parser does not need.
            while ((line = br.readLine()) != null)
                result = result + line;
            br.close();

        } catch (IOException e) {

            e.printStackTrace();

            failed = true;
        }
        // Runs whether or not the read succeeded, releasing the client's connections.
        client.getConnectionManager().shutdown();

        // Get the Routes first
        JSONObject jsonResult, jsonRoute;
        JSONArray jsonRoutes = null, jsonLegs;

        try {

            // After an I/O failure, result is still empty, so parsing throws and failed stays set.
            jsonResult = new JSONObject(result);

            jsonRoutes = jsonResult.getJSONArray("routes");

            // no route found: the service answers with an empty list
            if (jsonRoutes.length() == 0)
                failed = true;

        } catch (JSONException e) {

            failed = true;
        }

        JSONObject jsonLeg, jsonEndLocation, jsonStartLocation;

        // At most the first two routes are read. Each route overwrites the addresses, points and
        // polyline of the one before it, so the last route read supplies those values.
        for (int i = 0; jsonRoutes != null && i < jsonRoutes.length() && i < 2 /* max. 2 routes */; i++) {

            try {
                jsonRoute = jsonRoutes.getJSONObject(i);

                // Get the legs - will be useful if more than 2 addresses
                jsonLegs = jsonRoute.getJSONArray("legs");

                // sum distance and duration over all legs
                for (int j = 0; j < legs; j++) {

                    // getString returns the numeric value as text for parseInt. A route with fewer
                    // legs than legs makes getJSONObject throw, which marks the fetch as failed.
                    distance = distance + Integer.parseInt(jsonLegs.getJSONObject(j).getJSONObject("distance").getString("value"));
                }

                for (int j = 0; j < legs; j++) {

                    duration = duration + Integer.parseInt(jsonLegs.getJSONObject(j).getJSONObject("duration").getString("value"));
                }

                jsonLeg = jsonLegs.getJSONObject(0);

                startAddress = jsonLeg.getString("start_address");

                jsonStartLocation = jsonLeg.getJSONObject("start_location");

                // Coordinates are scaled to microdegrees for GeoPoint, and the int cast truncates
                // toward zero; for example, 52.5200069 becomes 52520006.
                double latA = Double.parseDouble(jsonStartLocation.getString("lat")) * 1E6;
                double lngA = Double.parseDouble(jsonStartLocation.getString("lng")) * 1E6;

                startPoint = new GeoPoint((int) latA, (int) lngA);

                // The last leg, at index legs - 1, supplies the end address and end point.
                jsonLeg = jsonLegs.getJSONObject(legs - 1);

                endAddress = jsonLeg.getString("end_address");

                jsonEndLocation = jsonLeg.getJSONObject("end_location");

                double latB = Double.parseDouble(jsonEndLocation.getString("lat")) * 1E6;
                double lngB = Double.parseDouble(jsonEndLocation.getString("lng")) * 1E6;

                endPoint = new GeoPoint((int) latB, (int) lngB);

                JSONObject jsonOverviewPolyline = jsonRoute.getJSONObject("overview_polyline");

                polyline = jsonOverviewPolyline.getString("points");
            } catch (JSONException e) {

                e.printStackTrace();

                failed = true;
            }

        } // end for routes...
    }

    public int getDistance() {
        return distance;
    }

    public String getPolyline() {
        return polyline;
    }

    /**
     * Set by any network or JSON failure or by an empty route list; it stays false only when the
     * fetch and every parsed route succeeded.
     */
    public boolean isFailed() {
        return failed;
    }

}
