/*
 * A final class here, whereas Play services declares GeoDataApi as an interface; the client
 * argument of both calls is never read, while the real API sends its requests through that client.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.LongFunction;

import vn.galvevik.utils.Config;

/**
 * Stand-in for the Play services GeoDataApi: asks the Google-style place web service under
 * Config.URL_MAPS_API (place/autocomplete and place/details). Web status OK or ZERO_RESULTS is
 * success (0); any other is an error (13) with that status as message; a failed request is a
 * network error (7) or, past the time-out, a timeout (15).
 */
public final class GeoDataApi {

    /** bounds and filter are not sent: the place service has no use for them. */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
            final String query, LatLngBounds bounds, AutocompleteFilter filter) {
        return new PendingResult<>(new LongFunction<AutocompletePredictionBuffer>() {
            @Override
            public AutocompletePredictionBuffer apply(long timeoutMs) {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                Status status;
                try {
                    JSONObject json = get("place/autocomplete/json?input=" + URLEncoder.encode(query, "UTF-8"),
                            timeoutMs);
                    status = status(json);
                    JSONArray array = json.optJSONArray("predictions");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject p = array.getJSONObject(i);
                        predictions.add(new AutocompletePrediction(p.getString("place_id"), p.getString("description")));
                    }
                } catch (IOException | JSONException e) {
                    status = failure(e);
                }
                return new AutocompletePredictionBuffer(status, predictions);
            }
        });
    }

    /** Asks for each id in turn and stops at the first that fails. */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, final String... placeIds) {
        return new PendingResult<>(new LongFunction<PlaceBuffer>() {
            @Override
            public PlaceBuffer apply(long timeoutMs) {
                List<Place> places = new ArrayList<>();
                Status status = new Status(0, "OK");
                try {
                    for (String id : placeIds) {
                        JSONObject json = get("place/details/json?placeid=" + URLEncoder.encode(id, "UTF-8"),
                                timeoutMs);
                        status = status(json);
                        if (!status.isSuccess()) {
                            break;
                        }
                        JSONObject r = json.getJSONObject("result");
                        JSONObject location = r.getJSONObject("geometry").getJSONObject("location");
                        places.add(new Place(r.getString("place_id"), r.optString("name"),
                                r.optString("formatted_address"),
                                new LatLng(location.getDouble("lat"), location.getDouble("lng"))));
                    }
                } catch (IOException | JSONException e) {
                    status = failure(e);
                }
                return new PlaceBuffer(status, places);
            }
        });
    }

    private static JSONObject get(String path, long timeoutMs) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.URL_MAPS_API + path).openConnection();
        connection.setConnectTimeout((int) timeoutMs);
        connection.setReadTimeout((int) timeoutMs);
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    private static Status status(JSONObject json) {
        String status = json.optString("status");
        return new Status("OK".equals(status) || "ZERO_RESULTS".equals(status) ? 0 : 13, status);
    }

    private static Status failure(Exception e) {
        return new Status(e instanceof SocketTimeoutException ? 15 : e instanceof IOException ? 7 : 13, e.toString());
    }
}
