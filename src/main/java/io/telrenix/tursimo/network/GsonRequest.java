/*
 * Generic Volley request that sends its body as JSON and decodes the reply into a class given by
 * the caller, using one Gson setup per request. Volley calls getHeaders and getBody while sending,
 * and parseNetworkResponse on a worker thread to build the typed result. It then calls
 * deliverResponse on the main thread to pass that result to the success listener. Parse failures
 * become a ParseError for the error listener given to the constructor.
 */
package io.telrenix.tursimo.network;

import android.support.annotation.NonNull;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {
    public static final String ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private Class<T> clazz;
    private HashMap<String, String> headers;
    private Object body;
    private Gson gson = createGson();
    private Response.Listener listener;

    private Gson createGson(){
        GsonBuilder builder = new GsonBuilder();
        // Date fields are read and written in DATE_FORMAT, with no zone or milliseconds.
        builder.setDateFormat(DATE_FORMAT);
        return builder.create();
    }

    public GsonRequest(int method, String url, HashMap<String, String> headers, Object body, Class<T> clazz, Response.Listener listener, Response.ErrorListener error) {
        super(method, url, error);
        this.body = body;
        this.listener = listener;
        this.headers = headers;
        this.clazz = clazz;
    }

    public void addHeader(@NonNull String name, @NonNull String value) {
        // Needs the header map given to the constructor to be non-null.
        headers.put(name, value);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] body = null;
        try {
            String bodyString = gson.toJson(this.body);
            // Any caught exception is printed, and the method then returns a null body.
            body = bodyString.getBytes(getParamsEncoding());

        } catch (NullPointerException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return body;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A supplied map wins even when empty; Volley's defaults apply only when no map was given.
        return (headers != null) ? headers:super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            // The charset comes from the Content-Type header, with Volley's default when the
            // header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            // Wrap top-level JSON arrays in an object so they map onto a "result" field.
            if (json.charAt(0) == '[') {
                // For example [1,2] becomes {"result" : [1,2] }, so the target class needs a
                // result field to receive the list.
                json = String.format("{\"result\" : %s }", json);
            }
            // The cache entry is built from the response headers, so Volley caches according to
            // the server's directives.
            result = Response.success(
                    gson.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException uee) {
            result = Response.error(new ParseError(uee));
        } catch (JsonSyntaxException jsr) {
            jsr.printStackTrace();
            result = Response.error(new ParseError(jsr));
        }

        return result;
    }
    
    @Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
        try {
            String response = new String(volleyError.networkResponse.data, getParamsEncoding());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.parseNetworkError(volleyError);
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
