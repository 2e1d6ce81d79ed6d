/*
 * Keeps the signed-in user's profile in the default SharedPreferences behind one shared instance
 * and posts it to the Firebase Realtime Database. Each setter updates its field and writes the
 * matching preference, while each getter reads the preference back with a fallback, so values
 * outlive the process. setUserUsingHollow copies a HollowUser through those setters.
 * sendToFirebase writes the instance under user/<encoded email> when Firebase Auth has a current
 * user. The instance must hold a Context before any preference call, which getInstance or
 * setContext provides.
 */
package io.telrenix.tursimo.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.Exclude;
import com.google.gson.Gson;

import io.telrenix.tursimo.helpers.FirebaseHelper;

import java.util.Calendar;
import java.util.Date;

public class User {

    @Exclude
    private static transient User user;

    @Exclude
    private transient FirebaseUser firebaseUser;

    @Exclude
    private transient Context context;


    private String name;

    private String userName;

    private String province;

    private String email;

    private Date birthday = new Date();

    /**
     * Public no-arg constructor for serializers. It leaves context null, so preference calls on
     * such an instance need setContext first.
     */
    public User() {
    }

    private User(Context context) {
        this.context = context;
    }

    @Exclude
    public static User getInstance(Context context) {
        // Only the first call builds the instance, and contexts passed later are ignored; callers
        // that need a different one use setContext.
        if (user == null) {
            user = new User(context);
        }
        return user;
    }

    public void setUserUsingHollow(HollowUser hollowUser) {
        // Goes through the setters so every value is also persisted; a null email fails in
        // setEmail.
        this.setName(hollowUser.name);
        this.setUserName(hollowUser.userName);
        this.setEmail(hollowUser.email);
        this.setProvince(hollowUser.province);
        this.setBirthday(hollowUser.birthday);
    }

    @Exclude
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        put("user_name", userName);
    }

    public String getUserName() {
        // Defaults such as "admin_name" are returned until a value has been stored.
        return getString("user_name", "admin_name");
    }

    public void setProvince(String province) {
        this.province = province;
        put("province", province);
    }

    public String getProvince() {
        return getString("province", "");
    }

    public void setName(String name) {
        this.name = name;
        put("name", name);
    }

    public String getName() {
        return getString("name", "admin");
    }

    public String getEmail() {
        this.email = getString("email", "admin").replace("*", ".");
        return email;
    }

    public String getEmailFirebase() {
        return getEmail().replace(".", "*");
    }

    public void setEmail(String email) {
        this.email = email.replace(".", "*");
        put("email", this.email);
    }

    @Nullable
    public Date getBirthday() {
        Calendar calendar = Calendar.getInstance();
        // -1 marks a missing birthday. setBirthday(null) stores it, and it is also the default
        // when nothing was stored, so both cases return null.
        long time = getLong("birthday", -1L);
        if (time != -1) {
            calendar.setTimeInMillis(time);
            birthday = calendar.getTime();
            return birthday;
        }
        return null;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
        // Stores epoch millis so getBirthday can rebuild the Date through Calendar.
        long time = birthday != null ? this.birthday.getTime() : -1;
        put("birthday", time);
    }

    @Nullable
    private FirebaseUser getFirebaseUser() {
        // Asked on each call, so a sign-out or another account's sign-in is seen at once.
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        return firebaseUser;
    }

    @Nullable
    public String getUID() {
        // getFirebaseUser refreshes the field before it is read, so the check and the getUid call
        // see the same current user.
        return getFirebaseUser() != null ? firebaseUser.getUid() : null;
    }

    /**
     * Save a String value using preferences.
     *
     * @param key   preference key.
     * @param value preference value.
     */
    private void put(final String key, final String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // apply writes to disk in the background, but the in-memory preferences hold the value at
        // once, so a getter called right after a setter returns it.
        sharedPreferences.edit()
                .putString(key, value)
                .apply();
    }

    /**
     * Save a long value using preferences.
     *
     * @param key   preference key.
     * @param value preference value.
     */
    private void put(final String key, final long value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit()
                .putLong(key, value)
                .apply();
    }

    /**
     * Retrieve String using preferences.
     *
     * @param key preference key.
     * @param def value returned when the key is not set.
     * @return string saved under the key, or def.
     */
    @Exclude
    private String getString(String key, String def) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(key, def);
    }

    /**
     * Retrieve Long using preferences.
     *
     * @param key preference key.
     * @param def value returned when the key is not set.
     * @return long saved under the key, or def.
     */
    @Exclude
    private Long getLong(String key, long def) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong(key, def);
    }

    @Exclude
    public boolean isLogged() {
        // This flag defaults to false, and setIsLogged only ever sets it to true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isLogged", false);
    }

    public void setIsLogged() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean("isLogged", true).apply();
    }

    /**
     * Being static and synchronized makes callers wait on the User class, but only while the write
     * is issued, not while it completes.
     */
    public static synchronized boolean sendToFirebase(Context context) {


        User user = User.getInstance(context);


        boolean success = false;
        // Without a signed-in Firebase user nothing is sent; the log records the instance's JSON
        // instead.
        if (user != null && user.getUID() != null) {
            Logger.addLog("Posting User", User.class);



            // Firebase keys may not contain '.', so the encoded email is used as key
            FirebaseHelper.getInstance().getDatabse()
                    .child("user")
                    .child(user.getEmailFirebase())
                    .setValue(user)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Logger.addLog("User posted successfully.", User.class);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Logger.addLog("User post failed.", User.class);
                           
                        }
                    });

            // true means the write was started, not confirmed; its outcome reaches only the log,
            // through the listeners above.
            success = true;
        } else {
            String errorMsg = "Error Posting User: ";
            if (user != null) {
                errorMsg += user.toString();
            } else {
                errorMsg += "User is null";
            }
            Logger.addLog(errorMsg, User.class);
        }
        return success;
    }


    @Override
    public String toString() {
        // Gson skips static and transient fields, so the JSON shows the profile fields as set on
        // this instance, not the values read back from preferences.
        return new Gson().toJson(this);
    }


    /**
     * A plain holder with public fields and no preference access; setUserUsingHollow copies it
     * into the shared instance.
     */
    public static class HollowUser {

        public String name;
        public String userName;
        public String province;
        public String email;
        public Date birthday = new Date();

    }

}
