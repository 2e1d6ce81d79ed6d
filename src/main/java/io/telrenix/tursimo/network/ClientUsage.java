/*
 * Builds Volley requests that decode JSON replies through GsonRequest and queues them on the
 * shared ServerConnection. getLocationInfo fills in the reverse-geocoding address and hands off to
 * connection, which runs the request asynchronously and reports through the given listeners.
 */
package io.telrenix.tursimo.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Locale;

public class ClientUsage {

    public static void connection(Context context,
                                  Object tag,
                                  int method,
                                  String url,
                                  String uri,
                                  Object body,
                                  Class<?> clazz,
                                  Response.Listener listener,
                                  Response.ErrorListener errorListener) {


        // The map is empty but not null, so GsonRequest sends it in place of Volley's default
        // headers.
        HashMap<String, String> headers = new HashMap<>();
        String urlRequest = String.format(Locale.US, "%s%s", url, uri);
        GsonRequest request = new GsonRequest<>(method, urlRequest, headers, body, clazz, listener, errorListener);
        ServerConnection.getInstance(context).addToQueue(request);
    }

    public static void getLocationInfo(Context context,
                                       Object tag,
                                       Double lat,
                                       Double lng,
                                       Response.Listener<GoogleGeocodingResponse> listener,
                                       Response.ErrorListener errorListener) {
        // A system property can override the base URL. Coordinates are written with eight decimals
        // under Locale.US, so the separator is a dot: 18.5 becomes 18.50000000. No body is sent.
        ClientUsage.connection(context,
                tag,
                Request.Method.GET,
                System.getProperty("tursimo.geocoding.url", "https://maps.googleapis.com/maps/api/geocode"),
                String.format(Locale.US, "/json?latlng=%.8f,%.8f", lat, lng),
                null,
                GoogleGeocodingResponse.class,
                listener,
                errorListener);
    }
}
