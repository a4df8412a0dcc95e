/*
 * Starts the battery service whenever any broadcast reaches it: on API 14 and later through
 * OnServiceStart, which launches MyBatteryService only if its process isn't running, otherwise by
 * starting MyBatteryService directly.
 */
package com.welleria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class MyBroadReceiv extends BroadcastReceiver {

	final String LOG_TAG = "myLogs";

	 @Override
	public void onReceive(Context context, Intent intent) {
		
		 Log.d(LOG_TAG, "onReceive " + intent.getAction());
		 
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		 context.startService(new Intent(context, OnServiceStart.class));
		 }	else {
		context.startService(new Intent(context, MyBatteryService.class));
		 }
		
	}



}
