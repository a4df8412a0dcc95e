/*
 * Acts as a watchdog for MyBatteryService. Every onStartCommand first arms a one-shot alarm that
 * starts this same service again about five seconds later. It then scans the running processes and
 * starts MyBatteryService only when its process is missing. Because each run arms the next alarm,
 * the check repeats for as long as the alarms keep firing.
 */
package com.welleria;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.util.List;

public class OnServiceStart extends Service {
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("testARMStartService", "onCreate()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		setRestartAlarm(intent);

		Log.d("testARMStartService", "Проверка сервиса");
		Context context = getApplicationContext();
		boolean isServiceRunning = isMyServiceRunning(context);
		if (isServiceRunning) {
			Log.d("testARMStartService", "сервис запущен");
		} else {
			Log.d("testARMStartService", "сервис не запущен");
			context.startService(new Intent(context, MyBatteryService.class));
		}

		Log.d("testARMStartService", "nStartCommand ");
		// The system recreates the service after killing it.
		return START_STICKY;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setRestartAlarm(Intent intent) {
		// Any failure while arming the alarm is ignored, so the process check in onStartCommand
		// still runs.
		try {

			Intent restartServiceIntent = new Intent(getApplicationContext(),
					getClass());
			restartServiceIntent.setPackage(getPackageName());
			// Request code 1 with FLAG_UPDATE_CURRENT yields an equal PendingIntent each time, and
			// AlarmManager.set with an equal PendingIntent replaces the earlier alarm, so restarts
			// never stack up.
			PendingIntent restartServicePendingIntent = PendingIntent
					.getService(getApplicationContext(), 1,
							restartServiceIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmService = (AlarmManager) getApplicationContext()
					.getSystemService(Context.ALARM_SERVICE);
			// ELAPSED_REALTIME does not wake a sleeping device; the restart fires at the next wake
			// after the 5000 ms have passed.
			alarmService.set(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime() + 5000,
					restartServicePendingIntent);

			super.onTaskRemoved(intent);

		} catch (Exception e) {
		
		}
	}

	/**
	 * MyBatteryService is detected only by its process name "com.welleria:mysevice"; it must
	 * match the process the service runs in exactly.
	 */
	private boolean isMyServiceRunning(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
		for (int i = 0; i < procInfos.size(); i++) {
			if (procInfos.get(i).processName.equals("com.welleria:mysevice")) {
				return true;
			}
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		Log.d("testARMStartService", " onDestroy()");
	}

}
