/*
 * On creation, reads the default shared preferences, turns Wi-Fi and Bluetooth off when their
 * flags are set, and then listens for a Wi-Fi state broadcast. The first broadcast unregisters the
 * receiver and stops the service. If that broadcast reports Wi-Fi enabled, a background thread
 * waits the number of minutes stored under WifiE, then turns Wi-Fi off if it is not connected to a
 * network. sp is loaded in onCreate before energy() runs, and the waiting thread reads it too.
 */
package com.welleria;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.concurrent.TimeUnit;

public class EnergySavingsService extends Service{

	SharedPreferences sp;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Context ctx = getApplicationContext();
		sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		energy();
		
	}


	private BroadcastReceiver WifiStateChangedReceiver 		            = 
			new BroadcastReceiver(){


				@Override
				public void onReceive(Context context, Intent intent) {

					// A missing extra falls back to WIFI_STATE_UNKNOWN, which only logs.
					int extraWifiState   = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 
							WifiManager.WIFI_STATE_UNKNOWN);


					
					switch(extraWifiState){

					case WifiManager.WIFI_STATE_DISABLED:

						System.out.println("WIFI \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");

						break;

					case WifiManager.WIFI_STATE_DISABLING:

						System.out.println("WIFI \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");

						break;

					case WifiManager.WIFI_STATE_ENABLED:

						System.out.println("WIFI \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
						// Only the enabled state starts the delayed check; every other state just
						// logs.
						time();
						break;

					case WifiManager.WIFI_STATE_ENABLING:

						System.out.println("WIFI \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");

						break;

					case WifiManager.WIFI_STATE_UNKNOWN:

						System.out.println("WIFI: \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");

						break;

					};
					// The receiver handles one broadcast and then removes itself and stops the
					// service, whatever state arrived; a thread already started by time() is not
					// tied to the service and still finishes its wait.
					unregisterReceiver(WifiStateChangedReceiver);
					stopSelf();

				}

			};
	
			/**
			 * Judges the connection by the SSID of the current Wi-Fi connection and turns Wi-Fi
			 * off when no network is associated.
			 */
			public void wiFiM(){
				
	        	 WifiManager wifi = (WifiManager) getBaseContext().getSystemService(Context.WIFI_SERVICE);
	             WifiInfo info = wifi.getConnectionInfo();
	             String ssid = info.getSSID();
	             // Formatting with %s turns a null SSID into the text "null". Since Android 4.2 an
	             // unconnected Wi-Fi reports "<unknown ssid>" instead; the check below takes both.
	             String cSummary =String.format("%s", ssid);	
	             boolean t= cSummary.equals("null");
	             System.out.println("test"+t);
	             Log.d("test", cSummary);
	             if(cSummary.equals("null") || cSummary.equals("<unknown ssid>")){
	            	 disableWiFi();
				}
	        	
	         }
			
	
				/*----Method to disable Wi-Fi----*/
				public void disableWiFi() {
					WifiManager wifi = (WifiManager) getBaseContext().getSystemService(WIFI_SERVICE);
			        wifi.setWifiEnabled(false);
				}
				
				
				public void disableBluetooth(){
					BluetoothAdapter bluetoothAdapter =BluetoothAdapter.getDefaultAdapter();
					// A device without Bluetooth has no default adapter.
					if (bluetoothAdapter != null) bluetoothAdapter.disable();
					
				}
		

				/**
				 * The wait runs off the main thread because it lasts minutes. WifiE holds minutes
				 * as text with a default of "7", so the default gives a 420-second sleep; a
				 * non-numeric value makes parseInt throw inside the thread.
				 */
				public void time(){
					
		
					new Thread(new Runnable() {
					
					public  void run() {
						
						 String WifiE = sp.getString("WifiE", "7");
						 int w=Integer.parseInt(WifiE);
						try {
							TimeUnit.SECONDS.sleep(w*60);
							  wiFiM();
				             
							
							
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					}).start();
					
					
				}	
				
				/**
				 * Applies the two switch-off flags once, then registers the receiver for Wi-Fi
				 * state changes.
				 */
				public void energy(){
					
					Log.d("test", "метод выкл работает");
					
					Boolean wifiOff = sp.getBoolean("wifiOff", false);
					Boolean bluet = sp.getBoolean("bluet", false);

				       	if(wifiOff){	

						disableWiFi();
					}
					
					if(bluet){
						disableBluetooth();
					}
					 IntentFilter myFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
					// WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so the receiver gets the
					// current state right after registering.
					registerReceiver(WifiStateChangedReceiver, myFilter);
					
					
					
				}
				
}
