/*
 * Stand-in for the public geocoding web service (maps.googleapis.com/maps/api/geocode), which
 * tests and runs may not call. A local HTTP server answers GET <url()>/json?latlng=<lat>,<lng>
 * with the nearest Dominican province seat, in the JSON shape GoogleGeocodingResponse reads.
 * Point the app at it with the system property "tursimo.geocoding.url" set to url().
 */
package io.telrenix.tursimo.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeocodingServer {
    private static final String PATH = "/maps/api/geocode";
    /**
     * The real service describes the point itself; this stub only names the nearest province seat
     * within this many kilometres, and any point farther away gets ZERO_RESULTS.
     */
    private static final double MAX_KM = 100;

    /** Province, seat town, seat latitude, seat longitude (same as assets/camaras.json). */
    private static final Object[][] SEATS = {
            {"Azua", "Azua de Compostela", 18.4532, -70.7349},
            {"Bahoruco", "Neiba", 18.4810, -71.4190},
            {"Barahona", "Santa Cruz de Barahona", 18.2085, -71.1008},
            {"Dajabón", "Dajabón", 19.5486, -71.7083},
            {"Distrito Nacional", "Santo Domingo de Guzmán", 18.4861, -69.9312},
            {"Duarte", "San Francisco de Macorís", 19.3008, -70.2526},
            {"El Seibo", "Santa Cruz de El Seibo", 18.7656, -69.0389},
            {"Elías Piña", "Comendador", 18.8766, -71.7018},
            {"Espaillat", "Moca", 19.3942, -70.5230},
            {"Hato Mayor", "Hato Mayor del Rey", 18.7628, -69.2568},
            {"Hermanas Mirabal", "Salcedo", 19.3772, -70.4178},
            {"Independencia", "Jimaní", 18.4929, -71.8513},
            {"La Altagracia", "Higüey", 18.6150, -68.7077},
            {"La Romana", "La Romana", 18.4273, -68.9728},
            {"La Vega", "Concepción de La Vega", 19.2221, -70.5296},
            {"María Trinidad Sánchez", "Nagua", 19.3832, -69.8474},
            {"Monseñor Nouel", "Bonao", 18.9369, -70.4093},
            {"Monte Cristi", "San Fernando de Monte Cristi", 19.8483, -71.6458},
            {"Monte Plata", "Monte Plata", 18.8070, -69.7840},
            {"Pedernales", "Pedernales", 18.0378, -71.7440},
            {"Peravia", "Baní", 18.2797, -70.3314},
            {"Puerto Plata", "San Felipe de Puerto Plata", 19.7934, -70.6884},
            {"Samaná", "Santa Bárbara de Samaná", 19.2056, -69.3367},
            {"San Cristóbal", "San Cristóbal", 18.4167, -70.1000},
            {"San José de Ocoa", "San José de Ocoa", 18.5464, -70.5061},
            {"San Juan", "San Juan de la Maguana", 18.8058, -71.2297},
            {"San Pedro de Macorís", "San Pedro de Macorís", 18.4539, -69.3086},
            {"Sánchez Ramírez", "Cotuí", 19.0527, -70.1492},
            {"Santiago", "Santiago de los Caballeros", 19.4517, -70.6970},
            {"Santiago Rodríguez", "San Ignacio de Sabaneta", 19.4747, -71.3441},
            {"Santo Domingo", "Santo Domingo Este", 18.4884, -69.8572},
            {"Valverde", "Mao", 19.5517, -71.0781},
    };

    private final HttpServer server;

    private GeocodingServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1 at a free port. */
    public static GeocodingServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only latlng is read: no API key is checked, unlike the real service, which denies
        // requests without one, and parameters such as language or result_type have no effect.
        server.createContext(PATH + "/json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = new Gson().toJson(answer(exchange.getRequestURI().getRawQuery()))
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return new GeocodingServer(server);
    }

    /** The value for the "tursimo.geocoding.url" system property. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, Object> answer(String query) throws IOException {
        Map<String, Object> json = new LinkedHashMap<>();
        List<Object> results = new ArrayList<>();
        double[] point = parseLatLng(query);
        if (point == null) {
            json.put("status", "INVALID_REQUEST");
        } else {
            Object[] nearest = null;
            double best = MAX_KM;
            for (Object[] seat : SEATS) {
                double km = distanceKm(point[0], point[1], (Double) seat[2], (Double) seat[3]);
                if (km <= best) {
                    best = km;
                    nearest = seat;
                }
            }
            if (nearest == null) {
                json.put("status", "ZERO_RESULTS");
            } else {
                List<Object> components = new ArrayList<>();
                components.add(component((String) nearest[1], (String) nearest[1], "locality"));
                components.add(component(nearest[0] + " Province", nearest[0] + " Province",
                        "administrative_area_level_1"));
                components.add(component("Dominican Republic", "DO", "country"));
                Map<String, Object> result = new LinkedHashMap<>();
                // Each result holds only address_components, unlike the real service, whose
                // results also carry formatted_address, geometry, place_id and types, usually
                // several per point from street level up.
                result.put("address_components", components);
                results.add(result);
                json.put("status", "OK");
            }
        }
        json.put("results", results);
        return json;
    }

    private static Map<String, Object> component(String longName, String shortName, String type) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("long_name", longName);
        c.put("short_name", shortName);
        c.put("types", Arrays.asList(type, "political"));
        return c;
    }

    /** Returns {lat, lng} from the query's latlng parameter, or null when missing or malformed. */
    private static double[] parseLatLng(String query) throws IOException {
        if (query == null) {
            return null;
        }
        for (String param : query.split("&")) {
            if (param.startsWith("latlng=")) {
                String[] parts = URLDecoder.decode(param.substring(7), "UTF-8").split(",");
                try {
                    if (parts.length == 2) {
                        return new double[]{Double.parseDouble(parts[0].trim()),
                                Double.parseDouble(parts[1].trim())};
                    }
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
