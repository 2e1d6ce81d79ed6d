/*
 * Feeds hand-built geocoding JSON through Gson into GoogleGeocodingResponse and checks which
 * components become the municipality and the province. Three small builders make up the body:
 * component makes one address component whose long and short names are equal, result wraps
 * components, and parse wraps results under status OK. The cases cover order across components and
 * across results, the removal of the suffix, and the "RD" fallback for no match, for a literal
 * "null" name and for an empty result list.
 */
package io.telrenix.tursimo;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.telrenix.tursimo.network.GoogleGeocodingResponse;

import static org.junit.Assert.assertEquals;

/**
 * The geocoding answer's municipality (locality, sublocality or route; the last match wins) and
 * province (administrative_area_level_1 without " Province"), with "RD" when none is found.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleGeocodingResponseTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void municipalityAndProvince() {
        GoogleGeocodingResponse santiago = parse(result(
                component("Calle del Sol", "route"),
                component("Santiago de los Caballeros", "locality", "political"),
                component("Santiago Province", "administrative_area_level_1", "political"),
                component("Dominican Republic", "country", "political")));
        // The route comes before the locality in this result, so the later locality is the one
        // kept.
        assertEquals("Santiago de los Caballeros", santiago.getMunicipality());
        // "Santiago Province" loses its " Province" suffix.
        assertEquals("Santiago", santiago.getProvince());

        // A later result overrides an earlier one; sublocality and route count too.
        assertEquals("Gazcue", parse(result(component("Santo Domingo", "locality")),
                result(component("Gazcue", "sublocality", "political"))).getMunicipality());
        assertEquals("Calle El Conde", parse(result(component("Santo Domingo", "locality")),
                result(component("Calle El Conde", "route"))).getMunicipality());
        // The country in the second result does not replace the province found in the first.
        assertEquals("La Vega", parse(result(component("La Vega Province", "administrative_area_level_1")),
                result(component("X", "country"))).getProvince());

        GoogleGeocodingResponse nothing = parse(result(component("Dominican Republic", "country")));
        assertEquals("RD", nothing.getMunicipality());
        assertEquals("RD", nothing.getProvince());
        // A component whose name is the text null counts as no match.
        GoogleGeocodingResponse literalNull = parse(result(component("null", "locality"),
                component("null", "administrative_area_level_1")));
        assertEquals("RD", literalNull.getMunicipality());
        assertEquals("RD", literalNull.getProvince());
        // No results at all also fall back to "RD".
        assertEquals("RD", parse().getMunicipality());
    }

    private static GoogleGeocodingResponse parse(String... results) {
        return new Gson().fromJson("{\"status\":\"OK\",\"results\":[" + String.join(",", results) + "]}",
                GoogleGeocodingResponse.class);
    }

    private static String result(String... components) {
        return "{\"address_components\":[" + String.join(",", components) + "]}";
    }

    private static String component(String name, String... types) {
        // Names and types are inserted without escaping, so a test value must not contain a quote
        // or a backslash.
        return "{\"long_name\":\"" + name + "\",\"short_name\":\"" + name + "\",\"types\":[\""
                + String.join("\",\"", types) + "\"]}";
    }
}
