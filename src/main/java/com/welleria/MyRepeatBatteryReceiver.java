/*
 * Plays the battery-full reminder each time its broadcast arrives, then passes the stored repeat
 * setting, BATTERY_FULL and START to Alarm. onReceive keeps a partial wake lock from start to end.
 * It plays either the Uri saved under "full_cast" in the "myPrefs" file or a voice clip chosen by
 * idVotes, and leaves ringer mode, quiet hours and volume to SoondsPlayer. getURISound and
 * getAlterVotes rely on the context and PrefenceMySettings fields that onReceive sets first.
 */
package com.welleria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

public class MyRepeatBatteryReceiver extends BroadcastReceiver {
	
	Context context;
	PrefenceMySettings prefenceMySettings;
	private final String LOG_TAG_REPEAT = "TestREPEATBat";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"AlarmGB");
		wl.acquire();
		prefenceMySettings = new PrefenceMySettings(context);
		
		Log.d(LOG_TAG_REPEAT, "Срабатывания повтора батарея заряжена");
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// "full_cast" is the user-chosen full-battery sound.
		boolean full_cast = sp.getBoolean("full_cast", false);
		
		SoondsPlayer soondsPlayer = new SoondsPlayer(context);
		// 15 when unset; comes from the default preferences, while idVotes and the voice package
		// come from the MySettings file.
		int repeatBatteryFullSettings = sp.getInt("repeatBatteryIsFull", 15);

		if (full_cast) {
			soondsPlayer.startPlay(0, getURISound("full_cast"));
		} else {
			int idVotes = prefenceMySettings.loadInt("idVotes");
			// A missing idVotes reads as -1, so an unset choice plays the first built-in voice,
			// batterycharge.
			if (idVotes == -1) {
				idVotes = 0;
			}

			if (idVotes == 0) {
				soondsPlayer.startPlay(R.raw.batterycharge, null);
			} else if (idVotes == 1) {
				soondsPlayer.startPlay(R.raw.batterycharge2, null);
			} else {
				soondsPlayer.startPlay(getAlterVotes("batterycharge", context),
						null);
			}
		}
		
		Alarm alarm = new Alarm();
		alarm.repeatBatteryIsCharged(repeatBatteryFullSettings, GlobalVariables.BATTERY_FULL, GlobalVariables.START, context);
		
		wl.release();
		
	}
	public Uri getURISound(String key) {
		SharedPreferences sharedPref = context.getSharedPreferences("myPrefs",Context.MODE_PRIVATE);
		String savedText = sharedPref.getString(key, "null");
		return Uri.parse(savedText);
	}

	/**
	 * Finds the clip by name among the raw resources of the voice package saved under "package".
	 * If that package isn't installed, the error is printed and 0 is returned, so SoondsPlayer
	 * builds a resource Uri with id 0.
	 */
	private int getAlterVotes(String nameFileVotes, Context context) {
		int id = 0;

		// Получаем имя пакета
		String packageVotes = prefenceMySettings.loadTextString("package");
		// имя пакеда
		final String LOG_TAG = "TestVotes";
		Log.d(LOG_TAG, "packageVotes: " + packageVotes);
		// получение целого id нужного файла
		PackageManager pm = context.getPackageManager();
		try {
			id = pm.getResourcesForApplication(packageVotes).getIdentifier(
					nameFileVotes, "raw", packageVotes);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return id;

	}
}
