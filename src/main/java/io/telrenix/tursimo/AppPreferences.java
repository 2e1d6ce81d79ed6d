/*
 * Keeps small pieces of app state in the default SharedPreferences: the last sync time, onboarding
 * and login flags, and the last known municipality and province. Each value has its own
 * "AppPreferences:" key, and each setter writes its one key and nothing else. Getters fall back to
 * a default when a key was never written: true for every boolean flag, an empty string for places,
 * and time 0 for the sync date. The two static fields hold location state for the whole process
 * and are never persisted.
 */
package io.telrenix.tursimo;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import java.util.Calendar;
import java.util.Date;

public class AppPreferences {
	/**
	 * The shared prefix keeps these keys apart from other entries stored in the same default
	 * preferences file.
	 */
	private static final String SP_LAST_SYNC = "AppPreferences:last_sync";
	private static final String SP_WELCOME = "AppPreferences:welcome";
	private static final String SP_FIRST_TIME = "AppPreferences:first_time";
	private static final String SP_FIRST_DOWNLOAD = "AppPreferences:first_download";
	private static final String SP_LAST_KNONW_TOWN = "AppPreferences:last_known_town";
	private static final String SP_LAST_KNOWN_PROVINCE = "AppPreferences:last_known_province";
	private static final String SP_LOGIN_SKIPPED = "AppPreferences:login_skipped";
	/**
	 * Lives only in memory, so it is lost when the process dies. TurismApplication seeds it at
	 * startup.
	 */
	public static Location currentLocation;
	public static boolean locationGranted = false;

	/**
	 * date must be non-null because getTime() is called on it. apply() updates the in-memory map
	 * at once and writes to disk in the background.
	 */
	public static void setLastSync(Context context, Date date) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putLong(SP_LAST_SYNC, date.getTime()).apply();
	}

	/**
	 * If no sync was ever stored, the default 0 becomes the Date at the epoch, so the app looks as
	 * if it last synced long ago.
	 */
	public static Date getLastSync(Context context) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(PreferenceManager.getDefaultSharedPreferences(context).getLong(SP_LAST_SYNC, 0));
		return c.getTime();
	}

	public static void setWelcomeFlag(Context context, boolean welcome) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(SP_WELCOME, welcome).apply();
	}

	/**
	 * Stays true until something explicitly stores false.
	 */
	public static boolean getWelcomeFlag(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SP_WELCOME, true);
	}

	public static void setIsFirtTimeFlag(Context context, boolean isFirstTime) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(SP_FIRST_TIME, isFirstTime).apply();
	}

	public static boolean isFirstTimeFlag(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SP_FIRST_TIME, true);
	}

	public static void setFirstDownloadFlag(Context context, boolean isFirstDownload) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(SP_FIRST_DOWNLOAD, isFirstDownload).apply();
	}

	public static boolean isFirstDownloadFlag(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SP_FIRST_DOWNLOAD, true);
	}

	public static void setLastKnownMunicipality(Context context, String municipality) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(SP_LAST_KNONW_TOWN, municipality).apply();
	}

	/**
	 * Stays non-null even after setLastKnownMunicipality(null), because putString with null
	 * removes the key and the "" default applies.
	 */
	@NonNull
	public static String getLastKnownMunicipality(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(SP_LAST_KNONW_TOWN, "");
	}

	public static void setLastKnownProvince(Context context, String province) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(SP_LAST_KNOWN_PROVINCE, province).apply();
	}

	@NonNull
	public static String getLastKnownProvince(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(SP_LAST_KNOWN_PROVINCE, "");
	}

	/**
	 * Clears every entry in the default preferences file, including entries written outside this
	 * class, so every getter here returns its default afterwards. The static fields are left as
	 * they are.
	 */
	public static void clearPrefereces(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().clear().apply();
	}

	/**
	 * Defaults to true, so a fresh install counts as having skipped login.
	 */
	public static boolean getLoginSkipped(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SP_LOGIN_SKIPPED, true);
	}

	public static void setLoginSkipped(Context context, boolean loginSkipped) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(SP_LOGIN_SKIPPED, loginSkipped).apply();
	}
}
