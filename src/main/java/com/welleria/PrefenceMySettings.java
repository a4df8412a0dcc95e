/*
 * Wraps the "MySettings" preferences file in typed save and load pairs, each save committed
 * synchronously before it returns.
 */
package com.welleria;

import android.content.Context;
import android.content.SharedPreferences;

import com.actionbarsherlock.app.SherlockActivity;

public class PrefenceMySettings extends SherlockActivity {
	SharedPreferences preferences;
	public final String NAME_PREF = "MySettings";

	PrefenceMySettings(Context context) {
		// MODE_MULTI_PROCESS makes reads recheck the file, so values saved in another of the app's
		// processes are seen here.
		preferences = context.getSharedPreferences(NAME_PREF, MODE_MULTI_PROCESS);
	}

	public void saveInt(String key, int value) {
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putInt(key, value);
		prefEditor.commit();
	}

	int loadInt(String key) {
		// -1 for a missing key; the battery receivers map it to the first voice.
		return preferences.getInt(key, -1);
	}

	public void saveBoolean(String key, boolean value) {
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putBoolean(key, value);
		prefEditor.commit();
	}

	boolean loadBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public void saveLong(String key, long value) {
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putLong(key, value);
		prefEditor.commit();
	}

	/**
	 * Returns -1 when the key is absent.
	 */
	long loadLong(String key) {
		return preferences.getLong(key, -1);
	}

	public void saveTextString(String key, String str) {
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putString(key, str);
		prefEditor.commit();
	}

	String loadTextString(String key) {
		// A single space for a missing key; SoondsPlayer compares against it to fall back to this
		// app's own package.
		return preferences.getString(key, " ");
	}

}
