/*
 * Schedules or cancels a single wake-up broadcast to one of two battery receivers, chosen by a
 * battery code, after a delay given in minutes.
 */
package com.welleria;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class Alarm {



public void repeatBatteryIsCharged(long time, int battery, int action, Context context ){
		// The delay comes in minutes and is computed in long, so 5 gives 5*60*1000 = 300000 ms.
		long timeMilliseconds =time*60*1000;
		
		Intent myIntent=null;
		switch (battery) {
		case GlobalVariables.BATTERY_FULL:
			myIntent = new Intent(context, MyRepeatBatteryReceiver.class);
			break;
		case GlobalVariables.BATTERY_DISCHARGER:

			myIntent =new Intent(context,  MyRepeatBatteryIsDischarged.class);
		break;
		
		}
		
		
		 // Request code 0 and the same receiver class let STOP rebuild an intent matching the one
		 // START scheduled, so cancel finds it.
		 PendingIntent pendingIntent =PendingIntent.getBroadcast(context,0, myIntent, 0);
		 AlarmManager alarmManager =  (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		 switch (action) {
		case GlobalVariables.STOP:
			
			if(alarmManager!=null){
				alarmManager.cancel(pendingIntent);
				
			}
			break;
		case GlobalVariables.START:
			alarmManager.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()+timeMilliseconds,pendingIntent);
		
		break;

		
		
		}

	}
}
