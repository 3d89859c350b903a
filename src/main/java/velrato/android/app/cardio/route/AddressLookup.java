/*
 * Turns a latitude and longitude into Android Address objects with one synchronous request to the
 * geocode JSON web service. The method builds the query URL, reads it through NetUtils, parses the
 * body, and copies each result into an Address with its formatted address, locality and
 * coordinates. Results keep the service's order. A null HTTP result or a body that fails to parse
 * gives an empty list, never an exception.
 */
package velrato.android.app.cardio.route;

import android.location.Address;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenterix.android.common.net.HttpResult;
import fenterix.android.common.net.JsonUtils;
import fenterix.android.common.net.NetUtils;

/**
 * Reverse geocoding through the maps geocode web service, the same service family as
 * DirectionsFetcher uses.
 */
public class AddressLookup {

    /**
     * Asks the web service for the addresses at a point. Performs the HTTP request synchronously,
     * so call it off the main thread.
     *
     * @return Up to maxResults addresses, each with address line 0 (the formatted address), the
     *         locality, latitude and longitude; an empty list when nothing comes back.
     */
    public static List<Address> findAddresses(double latitude, double longitude, int maxResults) {

        // Created first so that every early return hands back the same empty ArrayList.
        List<Address> addresses = new ArrayList<Address>();

        // Locale.US keeps '.' as the decimal separator in the query.
        String url = String.format(Locale.US,
                "http://maps.googleapis.com/maps/api/geocode/json?latlng=%f,%f&sensor=false", latitude, longitude);

        HttpResult result = NetUtils.readFromUrl(url, -1, -1);
        // A null result ends the lookup with no addresses, so the caller cannot tell it apart from
        // a point that has no match.
        if (result == null) {
            return addresses;
        }

        JSONArray results;
        try {
            // Only this top-level parse sits inside the try, so a malformed body returns the empty
            // list before any Address is built.
            results = JsonUtils.getArray(new JSONObject(result.body), "results");
        } catch (JSONException e) {
            return addresses;
        }

        // Whichever limit is reached first stops the loop. For example, five results with
        // maxResults 3 give the first three. A maxResults of 0 or less gives an empty list even
        // when the service answered.
        for (int i = 0; i < results.length() && i < maxResults; i++) {

            JSONObject jsonResult = JsonUtils.getObject(results, i);

            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, jsonResult.optString("formatted_address"));

            JSONArray components = JsonUtils.getArray(jsonResult, "address_components");
            for (int j = 0; j < components.length(); j++) {
                JSONObject component = JsonUtils.getObject(components, j);
                JSONArray types = JsonUtils.getArray(component, "types");
                // A component can carry several types, and any one of them equal to locality sets
                // the locality. A later locality component overwrites an earlier one.
                for (int k = 0; k < types.length(); k++) {
                    if ("locality".equals(types.optString(k))) {
                        address.setLocality(component.optString("long_name"));
                    }
                }
            }

            JSONObject geometry = jsonResult.optJSONObject("geometry");
            // Either object may be absent. The Address is then still added, but without
            // coordinates.
            JSONObject location = geometry == null ? null : geometry.optJSONObject("location");
            if (location != null) {
                address.setLatitude(location.optDouble("lat"));
                address.setLongitude(location.optDouble("lng"));
            }

            addresses.add(address);
        }

        return addresses;
    }
}
