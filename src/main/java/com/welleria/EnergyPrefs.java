/*
 * Shows the energy_settings preference screen, whose values are kept in the app's default shared
 * preferences.
 */
package com.welleria;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class EnergyPrefs extends SherlockPreferenceActivity{
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	addPreferencesFromResource(R.xml.energy_settings);
}

}
