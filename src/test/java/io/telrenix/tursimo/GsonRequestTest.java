/*
 * Exercises GsonRequest's parse step with no network or request queue, by subclassing it and
 * calling parseNetworkResponse with a hand-made NetworkResponse. The test checks a JSON object
 * read into GoogleGeocodingResponse and a top-level array read into the result field of Names. It
 * also checks that a truncated body comes back as a ParseError rather than being thrown, and that
 * a date string is read into a Date field.
 */
package io.telrenix.tursimo;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.telrenix.tursimo.network.GoogleGeocodingResponse;
import io.telrenix.tursimo.network.GsonRequest;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * GsonRequest reads a JSON object into the class, wraps a top-level array as {"result": [...]}
 * and turns a malformed body into a ParseError.
 */
@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {

    /** Shape for a wrapped array answer. */
    static class Names {
        /**
         * The field must be named result, the key the top-level array is wrapped under.
         */
        List<String> result;
    }

    /** Shape with a date. */
    static class Stamp {
        Date at;
    }

    /** Reaches the protected parse step, as Volley's dispatcher does. */
    static class Probe<T> extends GsonRequest<T> {
        Probe(Class<T> clazz) {
            // Null listeners are enough here because parse() never delivers the response, and the
            // URL is never contacted.
            super(Request.Method.GET, "http://127.0.0.1/", new HashMap<String, String>(), null, clazz, null, null);
        }

        Response<T> parse(String body) {
            // The charset in Content-Type makes the body decode as UTF-8, so accented names such
            // as Dajabón come through intact.
            return parseNetworkResponse(new NetworkResponse(body.getBytes(StandardCharsets.UTF_8),
                    Collections.singletonMap("Content-Type", "application/json; charset=utf-8")));
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void parsesObjectsArraysAndRejectsMalformedBodies() {
        Response<GoogleGeocodingResponse> object = new Probe<>(GoogleGeocodingResponse.class)
                .parse("{\"status\":\"OK\",\"results\":[{\"address_components\":[{\"long_name\":\"Dajabón\","
                        + "\"types\":[\"locality\"]}]}]}");
        assertTrue(object.isSuccess());
        assertEquals("OK", object.result.getStatus());
        assertEquals("Dajabón", object.result.getMunicipality());

        Response<Names> array = new Probe<>(Names.class).parse("[\"Azua\",\"Baní\"]");
        assertTrue(array.isSuccess());
        assertEquals("[Azua, Baní]", array.result.result.toString());

        // The body stops mid-array; the failure comes back inside the Response, so isSuccess() is
        // false and error holds the ParseError.
        Response<Names> malformed = new Probe<>(Names.class).parse("{\"result\": [\"Azua\",");
        assertFalse(malformed.isSuccess());
        assertTrue(malformed.error instanceof ParseError);

        Calendar at = Calendar.getInstance();
        // Only the seconds and minutes are checked, which the string sets to 30 and 20.
        at.setTime(new Probe<>(Stamp.class).parse("{\"at\":\"2026-12-15T10:20:30\"}").result.at);
        assertEquals(30, at.get(Calendar.SECOND));
        assertEquals(20, at.get(Calendar.MINUTE));
    }
}
