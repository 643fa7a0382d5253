/*
 * Builds the Directions request URL for a driving route and turns the JSON answer into lists of
 * string maps that a map screen can draw. Each list starts with the distance and duration texts,
 * followed by every decoded point. parse() walks routes, legs and steps in order and hands each
 * step's encoded polyline to decodePoly(), which rebuilds the coordinates from running deltas.
 */
package vn.galvevik.common;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.galvevik.utils.Config;

/**
 * Reads a Directions web service answer into drawable routes.
 */
public class DirectionsJSONParser {

    public DirectionsJSONParser() {

    }

    /**
     * Driving directions between two points, e.g.
     * "...directions/json?origin=21.0,105.8&destination=21.1,105.9&sensor=false&mode=driving".
     */
    public static String getDirectionsUrl(LatLng origin, LatLng dest) {
        String strOrigin = "origin=" + origin.latitude + "," + origin.longitude;
        String strDest = "destination=" + dest.latitude + "," + dest.longitude;
        return Config.URL_MAPS_API + "directions/json?" + strOrigin + "&" + strDest + "&sensor=false&mode=driving";
    }

    /**
     * One list per route. Element 0 is {"distance": text} and element 1 {"duration": text} of the
     * first leg; the rest are {"lat", "lng"} points of every step's polyline, in order. Throws
     * JSONException when the answer lacks routes, legs or steps.
     */
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes = jObject.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            List<HashMap<String, String>> path = new ArrayList<>();
            // Distance and duration come from leg 0 only, so a route with several legs adds the
            // later legs' points but not their texts; an empty legs array throws here.
            JSONObject jFirstLeg = jLegs.getJSONObject(0);
            HashMap<String, String> hmDistance = new HashMap<>();
            hmDistance.put("distance", jFirstLeg.getJSONObject("distance").getString("text"));
            path.add(hmDistance);
            HashMap<String, String> hmDuration = new HashMap<>();
            hmDuration.put("duration", jFirstLeg.getJSONObject("duration").getString("text"));
            path.add(hmDuration);
            // The points of all legs are appended to the same path after the two text entries, so
            // a reader of lat and lng must start at index 2.
            for (int j = 0; j < jLegs.length(); j++) {
                JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    for (LatLng point : decodePoly(polyline)) {
                        HashMap<String, String> hm = new HashMap<>();
                        hm.put("lat", Double.toString(point.latitude));
                        hm.put("lng", Double.toString(point.longitude));
                        path.add(hm);
                    }
                }
            }
            routes.add(path);
        }
        return routes;
    }

    /**
     * Decodes Google's encoded polyline format (5 decimal places per coordinate).
     */
    private List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;
        while (index < len) {
            // Each value is split into 5-bit chunks, and a chunk of 0x20 or more has its
            // continuation bit set, so reading goes on; chunks fill result from the low bits up,
            // with shift growing by 5 each time. A string that ends in the middle of a value runs
            // past its end and throws.
            int b, shift = 0, result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The lowest bit carries the sign: result 4 gives +2, and result 3 gives ~1, which is
            // -2. The delta is then added to the running latitude, as the next block does for
            // longitude.
            lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            // The running totals count units of 1e-5 degrees, so a lat of 2102834 becomes
            // 21.02834.
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }
}
