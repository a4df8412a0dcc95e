package com.welleria;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class Prefs extends SherlockPreferenceActivity{
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Builds this screen entirely from the settings XML resource.
	addPreferencesFromResource(R.xml.settings);
}

}
