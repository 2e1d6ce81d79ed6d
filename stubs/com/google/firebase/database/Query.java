// Stand-in for Firebase Realtime Database (com.google.firebase.database), which no registry
// serves: an immutable read of one node, optionally ordered by a child and filtered by equalTo.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Query {
    /** Slash-separated path from the root, without leading slash; "" is the root. */
    final String path;
    private final String orderBy;
    private final String equalTo;

    Query(String path, String orderBy, String equalTo) {
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String key) {
        // A second orderBy call simply replaces the ordering here, unlike Firebase, which throws
        // IllegalArgumentException when orderBy calls are combined.
        return new Query(path, key, equalTo);
    }

    /** Keeps the children whose orderByChild child is this string. */
    public Query equalTo(String value) {
        return new Query(path, orderBy, value);
    }

    /** Reads the node now and delivers it on the main looper; a missing node has no children. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        JsonElement node = FirebaseDatabase.read(path);
        if (node != null && node.isJsonObject()) node = select(node.getAsJsonObject());
        final DataSnapshot snapshot = new DataSnapshot(keyOf(path), node);
        FirebaseDatabase.post(() -> listener.onDataChange(snapshot));
    }

    /** Children that pass equalTo, sorted by the ordering child (if any), then by key. */
    private JsonObject select(final JsonObject node) {
        List<String> keys = new ArrayList<>();
        for (String key : node.keySet()) {
            JsonElement child = childOf(node.get(key));
            if (orderBy == null || equalTo == null || (child != null && child.isJsonPrimitive()
                    && child.getAsJsonPrimitive().isString() && equalTo.equals(child.getAsString()))) {
                keys.add(key);
            }
        }
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int c = orderBy == null ? 0 : compareValues(childOf(node.get(a)), childOf(node.get(b)));
                return c != 0 ? c : compareKeys(a, b);
            }
        });
        JsonObject result = new JsonObject();
        for (String key : keys) result.add(key, node.get(key));
        return result;
    }

    private JsonElement childOf(JsonElement node) {
        return orderBy != null && node.isJsonObject() ? node.getAsJsonObject().get(orderBy) : null;
    }

    /** Firebase order: missing, booleans, numbers, strings, then objects. */
    private static int compareValues(JsonElement a, JsonElement b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0 || rank(a) == 0 || rank(a) == 4) return c;
        JsonPrimitive x = a.getAsJsonPrimitive(), y = b.getAsJsonPrimitive();
        if (x.isBoolean()) return Boolean.compare(x.getAsBoolean(), y.getAsBoolean());
        if (x.isNumber()) return Double.compare(x.getAsDouble(), y.getAsDouble());
        return x.getAsString().compareTo(y.getAsString());
    }

    private static int rank(JsonElement e) {
        if (e == null || e.isJsonNull()) return 0;
        if (!e.isJsonPrimitive()) return 4;
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isBoolean() ? 1 : p.isNumber() ? 2 : 3;
    }

    /** Integer-like keys first, numerically; then the rest as strings. */
    private static int compareKeys(String a, String b) {
        // Long parsing sorts keys beyond the 32-bit range as numbers, unlike Firebase, which sorts
        // only 32-bit integer keys numerically.
        Long x = asNumber(a), y = asNumber(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    }

    private static Long asNumber(String key) {
        try {
            return Long.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String keyOf(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }
}
