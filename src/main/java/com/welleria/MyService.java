/*
 * Runs in the background, listening for battery-change broadcasts. It keeps an ongoing status
 * notification whose icon shows the charge percentage, and starts EnergySavingsService below a
 * chosen level. It also posts spoken alerts for charge thresholds and charger changes, optionally
 * only inside a daily time window. The receiver and the preference listener are registered in
 * onCreate and removed in onDestroy. The last seen level, the charger flags and a stepping level
 * are kept in a private "mysettings" file, so each alert fires once per change rather than on
 * every broadcast.
 */
package com.welleria;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class MyService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Default preferences holding the user's settings; the receiver rereads them on every
	 * broadcast, so changes apply without restarting the service.
	 */
	SharedPreferences sp;
	int icon = R.drawable.ic_launcher;
	/**
	 * ID 101 is used for charger alerts and is cancelled on unplug; ID 102 is used for level
	 * alerts and is cleared by timeNotific.
	 */
	private static final int NOTIFY_ID = 101; // <- Идентификатор
	private static final int NOTIFY_ID2 = 102; // <- Идентификатор
	private NotificationManager mNotifyMgr;

	@Override
	public void onCreate() {
		
		super.onCreate();
		
		final Context context = getApplicationContext();
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state as soon
		// as it is registered.
		registerReceiver(myBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	    SharedPreferences prefs =
	      PreferenceManager.getDefaultSharedPreferences(context);
	    // Listening lets switching status_bat off remove the status notification at once instead
	    // of on the next broadcast.
	    prefs.registerOnSharedPreferenceChangeListener(this);   
	}

	@Override
	public void onDestroy() {
		sp.unregisterOnSharedPreferenceChangeListener(this);
		unregisterReceiver(myBatteryReceiver);
		super.onDestroy();
	}
	
	
	@Override
	  public void onSharedPreferenceChanged(SharedPreferences prefs, 
	    String key) {
	    Log.d("test","настройки");
		Boolean status_bat = sp.getBoolean("status_bat", true);       
	    // ID 5 is the ongoing status notification posted by the receiver.
	    if (!status_bat) mNotifyMgr.cancel(5);
	    
	    
	  }
	
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);

	}
	

	/**
	 * On each broadcast, updates the status notification first, then checks the energy-saving
	 * threshold, then passes the intent to mReceiver only if the time window allows it.
	 */
	private BroadcastReceiver myBatteryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Boolean status_bat = sp.getBoolean("status_bat", true);
			Boolean NoNotif = sp.getBoolean("NoNotif", true);
			int EnergySeekBarPreference = sp.getInt("EnergySeekBarPreference", 15);
			Boolean OnOff = sp.getBoolean("OnOff", true);
			String timeSS = sp.getString("timeSS", "23:00");
			String timeDD = sp.getString("timeDD", "7:00");
			
			// The level is used directly as a percentage and as an index into bat, which is valid
			// for 0 to 100; it is 0 if the extra is missing.
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			// Уровень батареи
			 
			// Напряжение, В
			String vol = String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000.0f) + "V";
			// Температура, °C
			String tem = String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f) + "\u00B0"+"C";

			String lev = "Уровень батареи: "+level+"%";
	        
		    if (status_bat) mNotific(bat[level], lev, vol + "/" + tem, 5);  
	        
		   // New energy Battery
	  	   
	  		if (level <= EnergySeekBarPreference & OnOff) {
		   		Log.d("test"," Запуск сервера ");
		   		// Runs on every broadcast while the level is at or below the threshold (default
		   		// 15); repeated calls go to the same service instance rather than starting a new
		   		// one.
		   		startService(new Intent(MyService.this,
		   				EnergySavingsService.class));	
		   	}
	  	   
	       // New energy Battery end
	  		
	  	 if (NoNotif) {
					
				// Alerts pass only between timeDD and timeSS of the current day; with the defaults
				// that is from 7:00 to 23:00. When timeSS comes first, they pass outside the two.
				boolean z = System.currentTimeMillis()< (timeCal(timeSS));
		 		boolean zz = System.currentTimeMillis() > (timeCal(timeDD));
						
				// With the defaults at 12:00, both tests are true and alerts pass; at 23:30 the
				// first test is false, so mReceiver is skipped.
				if (timeCal(timeSS) < timeCal(timeDD) ? z | zz : z & zz) mReceiver(context,intent);
	
			} else if (!NoNotif) {
				// With the time window switched off, every broadcast reaches the alert logic.
				mReceiver(context,intent);
			}
		  	 
		}	
	};
	

	/**
	 * Returns today's date at the given hour and minute, with seconds and milliseconds zeroed, as
	 * epoch milliseconds; for example "23:00" becomes today at 23:00:00.000.
	 */
	public long timeCal (String time){
		
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, TimePreference.getHour(time));
		cal.set(Calendar.MINUTE, TimePreference.getMinute(time));
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		return cal.getTimeInMillis();

	}

	/**
	 * Handles level alerts only when the level has changed since the last broadcast, then handles
	 * charger alerts when the plug state flips. Flags read from the default preferences enable
	 * each alert.
	 */
	public void mReceiver (Context context, Intent intent){

		Boolean full = sp.getBoolean("full", true);
		Boolean fifty = sp.getBoolean("fifty", true);
		
		Boolean discharged = sp.getBoolean("discharged", true);
		Boolean fifteen = sp.getBoolean("fifteen", true);
		Boolean usb = sp.getBoolean("usb", true);
		Boolean ac = sp.getBoolean("ac", true);
		Boolean Pl = sp.getBoolean("PL", true);
		String SPLP = sp.getString("PLP","3");
		// PLP is stored as a string; it is the number of percent between repeated low-battery
		// alerts.
		int PLP =  Integer.parseInt(SPLP);
	    	
		// Checking for battery строка поиска уровня батареи
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
		Boolean statusBatteryCharging;
		
        // ifstatus == true то батарея заряжается если false то нет
		if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
			statusBatteryCharging = true;
		} else statusBatteryCharging = false;
        
	    if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)){
	    	int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	    	if(loadInt("statuslevel") != level){
		    	// The new level is stored before the checks, so each level triggers its alert at
		    	// most once until it changes again.
		    	saveInt(level,"statuslevel");
	    
				// Alert numbers for swNotific: 0 full, 1 fifteen, 2 discharged, 3 USB, 4 AC, 5
				// fifty.
				if (level == 100 & full){
							
					// Pauses the calling thread for 2 seconds before posting.
					time();
					swNotific(0, NOTIFY_ID2); 
		
				} else if (statusBatteryCharging == false & (level == 15)
						& (fifteen == true)) {
					
					swNotific(1, NOTIFY_ID2); 
					time();

				} else if (level == 3 & discharged) {

					swNotific(2, NOTIFY_ID2); 

				} else if (statusBatteryCharging == false & (level == 50)
						& (fifty == true)){
					
					swNotific(5, NOTIFY_ID2); 
					
				} else if ((level <= 15) & (Pl)) {

					// Steps down from saveP. With saveP 15 and PLP 3, an alert fires at 12, then 9
					// and 6, each match storing the new step; level 3 is caught earlier by the
					// discharged branch.
					int l = loadInt("saveP")-PLP;
						if(l == level){
							saveInt(l,"saveP");	
							swNotific(2, NOTIFY_ID2); 
						}		
				} else if (level<20 & level>15){
					
					// While the level is between 16 and 19, the step base goes back to 15 so the
					// stepping restarts after a recharge.
					saveInt(15,"saveP");	
					
		    	} 	
				
			 // Runs on every level change, even when no alert was posted, clearing ID 102 after 10
			 // seconds.
			 timeNotific();	
	    	}
			// Plugged in AC
		
			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			boolean usbCharge = plugged == BatteryManager.BATTERY_PLUGGED_USB;
			boolean acCharge = plugged == BatteryManager.BATTERY_PLUGGED_AC;
			
			// Reacts only when the stored flag differs from the current one; loadBoolean defaults
			// to false, so an unplugged start writes nothing.
			if(loadBoolean("ACT")!=acCharge){
			
				saveBoolean(acCharge,"ACT");
				if(ac & acCharge){
					
					time();
					swNotific(4, NOTIFY_ID);
				}
				
			}
			
			if(loadBoolean("USBT")!=usbCharge){
				
				saveBoolean(usbCharge,"USBT");
				if(usb & usbCharge){
					//Charge on USB
					time();
					swNotific(3, NOTIFY_ID);				
				}				
			}					
		 
			 // Any other plug type, such as wireless, also counts as unplugged here.
			 if ((!acCharge) & (!usbCharge)) mNotifyMgr.cancel(NOTIFY_ID);
		}
	}	

	
	@Override    
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Writes to the private "mysettings" file, separate from the user's settings; commit writes
	 * synchronously.
	 */
	public void saveInt(int value,String key) {

		SharedPreferences preferences = getSharedPreferences("mysettings",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putInt(key, value);
		prefEditor.commit();
	}
	
	int loadInt(String key) {
		int savedText;
		SharedPreferences preferences = getSharedPreferences("mysettings",
				Context.MODE_PRIVATE);
		// The default 15 matches the starting step base used for saveP.
		savedText = preferences.getInt(key, 15);
		return savedText;
	}

	public void saveBoolean(boolean value, String st) {

		SharedPreferences preferences = getSharedPreferences("mysettings",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putBoolean(st, value);
		prefEditor.commit();
	}

	boolean loadBoolean(String st) {
		boolean savedText;
		SharedPreferences preferences = getSharedPreferences("mysettings",
				Context.MODE_PRIVATE);
		savedText = preferences.getBoolean(st, false);
		return savedText;
	}

	/**
	 * Sleeps 2 seconds on the calling thread; if interrupted, the stack trace is printed and it
	 * returns early.
	 */
	public void time (){

		try {
			TimeUnit.SECONDS.sleep(2);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}
 	 
	/**
	 * The title resource serves as both ticker and title. The sound is addressed as an
	 * android.resource URI built from the raw resource ID, and FLAG_AUTO_CANCEL removes the
	 * notification when tapped.
	 */
	public void notification(int title, int sound, int ID){
	
		CharSequence tickerText = getString(title);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		Context context = getApplicationContext();
		CharSequence contentTitle = getString(title);
		CharSequence contentText = "Нажмите, чтоб узнать больше..";
		Intent notificationIntent = new Intent(this, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		Uri ringURI = Uri.parse("android.resource://com.welleria/" + sound);
		notification.sound = ringURI;

		// The values alternate a wait and a vibration length, in milliseconds.
		long[] vibrate = { 300, 300, 300, 300 };
		notification.vibrate = vibrate;
		
		mNotifyMgr.notify(ID, notification);
	}

	/**
	 * The same num indexes both the clip table of the voice chosen in "golos" and the title
	 * switch. Entries must stay in the same order, and num must be 0 to 5.
	 */
	public void swNotific(int num, int id){

		String regular = sp.getString("golos", "Мужской");

		int d = -1;

		if (regular.contains("Мужской")) {

			int[] sounds = { R.raw.a, R.raw.b, R.raw.c, R.raw.d, R.raw.e, R.raw.k };
			d = sounds[num];
		} else if (regular.contains("Женский")) {

			int[] sounds = { R.raw.a2, R.raw.b2, R.raw.c2, R.raw.d2, R.raw.e2, R.raw.k2 };
			d = sounds[num];
		}

		int st = -1; 
		
		switch(num){
		case 0: st = R.string.full_title;break;
		case 1: st = R.string.fifteen_title;break;
		case 2: st = R.string.discharged_title;break;
		case 3: st = R.string.usb_title;break;
		case 4: st = R.string.ac_title;break;
		case 5: st = R.string.fifty_title;break;
		}
		
		notification(st, d, id);
	}
	
	/**
	 * Returns the current hour of the day and logs the minute.
	 */
	public int mHour(){
		
		final Calendar c = Calendar.getInstance();
			
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
		
		Log.d("test",mMinute+" минут ");
		
		return mHour;
		
		
	}

	/**
	 * Posts a notification that uses the given icon resource and has no ticker text;
	 * FLAG_ONGOING_EVENT keeps it from being cleared by the user.
	 */
	public void mNotific(int res, String cTit, String cT, int ID) {
		
		CharSequence tickerText = "";
		long when = System.currentTimeMillis();
		
		Notification notification = new Notification(res, tickerText, when);
		Context context = getApplicationContext();
		CharSequence contentTitle = cTit;
		CharSequence contentText = cT;
		Intent notificationIntent = new Intent(this, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);		
		mNotifyMgr.notify(ID, notification);
		
	}
	
	/**
	 * 101 icons, one per percent, indexed by battery level from 0 to 100.
	 */
	private int[] bat = {R.drawable.bat0,R.drawable.bat1,R.drawable.bat2,R.drawable.bat3,R.drawable.bat4,R.drawable.bat5,
			R.drawable.bat6,R.drawable.bat7,R.drawable.bat8,R.drawable.bat9,R.drawable.bat10,R.drawable.bat11,
			R.drawable.bat12,R.drawable.bat13,R.drawable.bat14,R.drawable.bat15,R.drawable.bat16,R.drawable.bat17,
			R.drawable.bat18,R.drawable.bat19,R.drawable.bat20,R.drawable.bat21,R.drawable.bat22,R.drawable.bat23,
			R.drawable.bat24,R.drawable.bat25,R.drawable.bat26,R.drawable.bat27,R.drawable.bat28,R.drawable.bat29,
			R.drawable.bat30,R.drawable.bat31,R.drawable.bat32,R.drawable.bat33,R.drawable.bat34,R.drawable.bat35,
			R.drawable.bat36,R.drawable.bat37,R.drawable.bat38,R.drawable.bat39,R.drawable.bat40,R.drawable.bat41,
			R.drawable.bat42,R.drawable.bat43,R.drawable.bat44,R.drawable.bat45,R.drawable.bat46,R.drawable.bat47,
			R.drawable.bat48,R.drawable.bat49,R.drawable.bat50,R.drawable.bat51,R.drawable.bat52,R.drawable.bat53,
			R.drawable.bat54,R.drawable.bat55,R.drawable.bat56,R.drawable.bat57,R.drawable.bat58,R.drawable.bat59,
			R.drawable.bat60,R.drawable.bat61,R.drawable.bat62,R.drawable.bat63,R.drawable.bat64,R.drawable.bat65,
			R.drawable.bat66,R.drawable.bat67,R.drawable.bat68,R.drawable.bat69,R.drawable.bat70,R.drawable.bat71,
			R.drawable.bat72,R.drawable.bat73,R.drawable.bat74,R.drawable.bat75,R.drawable.bat76,R.drawable.bat77,
			R.drawable.bat78,R.drawable.bat79,R.drawable.bat80,R.drawable.bat81,R.drawable.bat82,R.drawable.bat83,
			R.drawable.bat84,R.drawable.bat85,R.drawable.bat86,R.drawable.bat87,R.drawable.bat88,R.drawable.bat89,
			R.drawable.bat90,R.drawable.bat91,R.drawable.bat92,R.drawable.bat93,R.drawable.bat94,R.drawable.bat95,
			R.drawable.bat96,R.drawable.bat97,R.drawable.bat98,R.drawable.bat99,R.drawable.bat100};										
	
	/**
	 * Starts a new thread on each call; it waits 10 seconds and then cancels whatever is currently
	 * shown under ID 102.
	 */
	public void timeNotific(){  
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					TimeUnit.SECONDS.sleep(10);
					mNotifyMgr.cancel(NOTIFY_ID2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		    }
		}).start(); 
	
		
	}

	
	
}
