// Stand-in for Firebase Realtime Database (com.google.firebase.database), which no registry
// serves: one in-memory tree per process (a Gson JsonObject) shared by every reference.
// Values are stored as the tree of their fields (Gson), skipping @Exclude, static and transient
// fields; Dates are stored as epoch millis. Callbacks are posted to the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    static final Gson GSON = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // Gson sees only fields, so @Exclude on a getter does nothing here, unlike
                    // Firebase, which writes public fields and getter values and honours @Exclude
                    // on either.
                    return f.getAnnotation(Exclude.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> c) {
                    return false;
                }
            })
            .registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
                @Override
                public void write(JsonWriter out, Date date) throws IOException {
                    if (date == null) out.nullValue(); else out.value(date.getTime());
                }

                @Override
                public Date read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    return new Date(in.nextLong());
                }
            })
            .create();

    /** Holds the root node under the key "", so replacing the root is an ordinary write. */
    private static final JsonObject holder = new JsonObject();

    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new SecureRandom();
    private static final int[] lastRandom = new int[12];
    private static long lastPushTime;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    private static String[] segments(String path) {
        return path.isEmpty() ? new String[]{""} : ("/" + path).split("/");
    }

    /** A copy of the node at path, or null when it does not exist. */
    static synchronized JsonElement read(String path) {
        JsonElement node = holder;
        for (String key : segments(path)) {
            if (node == null || !node.isJsonObject()) return null;
            node = node.getAsJsonObject().get(key);
        }
        return node == null ? null : node.deepCopy();
    }

    /** Replaces the node at path; null (or a value with no fields) removes it. */
    static synchronized void write(String path, Object value) {
        // Any value Gson can turn into JSON is accepted here, including Java arrays, which
        // Firebase rejects with DatabaseException.
        JsonElement tree = GSON.toJsonTree(value);
        if (tree.isJsonNull() || (tree.isJsonObject() && tree.getAsJsonObject().size() == 0)) {
            tree = null;
        }
        put(holder, segments(path), 0, tree);
        if (holder.size() == 0) holder.add("", new JsonObject());
    }

    /** Returns true when node has become empty (so the caller drops it, as Firebase does). */
    private static boolean put(JsonObject node, String[] keys, int i, JsonElement value) {
        String key = keys[i];
        if (i == keys.length - 1) {
            if (value == null) node.remove(key); else node.add(key, value);
        } else {
            JsonElement child = node.get(key);
            if (child == null || !child.isJsonObject()) {
                if (value == null) return node.size() == 0;
                child = new JsonObject();
                node.add(key, child);
            }
            if (put(child.getAsJsonObject(), keys, i + 1, value)) node.remove(key);
        }
        return node.size() == 0;
    }

    /** A unique key: 8 characters of time then 12 random ones, so keys sort by creation. */
    static synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            int i = lastRandom.length - 1;
            while (lastRandom[i] == 63) lastRandom[i--] = 0;
            lastRandom[i]++;
        } else {
            lastPushTime = now;
            for (int i = 0; i < lastRandom.length; i++) lastRandom[i] = random.nextInt(64);
        }
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(key);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
