package com.welleria;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.IOException;
import java.util.Calendar;

public class SoondsPlayer extends Activity {
	/**
	 * Static, so shared by every instance; play() resets it to 0 at the start of each playback.
	 */
	static int countPlayRes = 0;
	AudioManager am;
	MediaPlayer mp;
	NotificationManager nm;
	Context context;

	SharedPreferences sharedPreferencesV;
	PrefenceMySettings prefenceMySettings;
    
    int audioFlow;
    Thread th;
    boolean NoNotif;
    String timeSS;
    String timeDD;
    private final int ID_NOTIFICATION = 3; 
  
    
	SoondsPlayer(Context ctx) {
		context = ctx;
		sharedPreferencesV = PreferenceManager.getDefaultSharedPreferences(ctx);
		prefenceMySettings = new PrefenceMySettings(ctx);
		NoNotif = sharedPreferencesV.getBoolean("NoNotif", true);
		timeSS = sharedPreferencesV.getString("timeSS", "23:00");
		timeDD = sharedPreferencesV.getString("timeDD", "7:00");
	
        
        // Only "MUSIC" and "NOTIFICATION" choose a stream; any other value leaves audioFlow at 0.
        String getSettFlow = sharedPreferencesV.getString("flow", "NOTIFICATION");
        if (getSettFlow.equals("MUSIC")) {
        	audioFlow = AudioManager.STREAM_MUSIC;
		} else if (getSettFlow.equals("NOTIFICATION"))
		  audioFlow = AudioManager.STREAM_NOTIFICATION;
	
	   am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
	   nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	   // Creating a player clears any earlier night notification posted by notification().
	   nm.cancel(ID_NOTIFICATION);
		
	}
    
	/**
	 * Silent mode does nothing; vibrate mode only vibrates if enabled; normal mode plays outside
	 * quiet hours and vibrates if enabled, even during quiet hours.
	 */
	public void startPlay( int id, Uri uri) {
		boolean vibro = sharedPreferencesV.getBoolean("vibro", false);
		switch (am.getRingerMode()) {
		case AudioManager.RINGER_MODE_VIBRATE:
			if (vibro) {
			vibroNotif(context);
			}
			break;
		case AudioManager.RINGER_MODE_NORMAL:
	      if (getNight()) {
	    	  play(id, uri);
	      }
	    if (vibro) {
		  vibroNotif(context);
	    }
		break;
		}
	}
	/**
	 * True when sound is allowed. With quiet hours on, timeSS starts them and timeDD ends them,
	 * both taken on today's date; if start is earlier than end, they lie within the day and sound
	 * is allowed before the start or after the end. Example: 23:00 and 7:00 at noon gives
	 * 7:00 < now < 23:00, so true. Otherwise posts the night notification and returns false.
	 */
	public boolean getNight() {
		
		  if (NoNotif) {
			  long on = timeCal(timeSS);
			  long off = timeCal(timeDD);
			  if (on < off) {
				  if ((System.currentTimeMillis() < on) || (System.currentTimeMillis() > off)) {
					  return true;
				  }
			  } else if ((System.currentTimeMillis() < on) && (System.currentTimeMillis() > off)) {
				  return true;
			  }
		    }
		  else if(!NoNotif) {
			  return true;
		  }
		
		notification();
		return false;
	}
	/**
	 * resPlay[0] is the user's chosen sound when getZvuk() returns one, else the voice; resPlay[1]
	 * is always the voice. The voice follows only after a user sound, then volume is restored,
	 * focus abandoned and the player released.
	 */
	private void play (int id, Uri uri) {
		countPlayRes = 0;
		Uri [] resPlay = new Uri[2];
		
		// получаем имя пакеда
		String packageVotes = prefenceMySettings.loadTextString("package");
		if (packageVotes.equals(" ")) {
			packageVotes = "com.welleria";
		}
        Log.d("timeRepeat", "метод play {");
		int volume = sharedPreferencesV.getInt("volume", 12);
		boolean fluentlyVolume = sharedPreferencesV.getBoolean("fluentlyVolume", true); 
		
		boolean typeVolume = sharedPreferencesV.getBoolean("myVolume", true);
		
		if (uri == null) {
		uri = Uri.parse("android.resource://"+ packageVotes +"/" + id); }
		
		 // определяем хранится ли в настройках файле свойство сигнала пользователя
		Uri zvukUri = getZvuk();	
		if (zvukUri != null) {
			resPlay[0] = getZvuk();
		} else 	resPlay[0] = uri;
		resPlay[1] = uri;
		
		Log.d("SoondPlay", "uri " + resPlay[0]);
		String LOG_TAG = "TestVotes";
		Log.d(LOG_TAG, "package: " + packageVotes);

		// The volume is read before any override so that the last completion can restore it.
		int originalVolume = am.getStreamVolume(audioFlow);
		// With the ramp on, playback starts at the third where the ramp begins.
		if (typeVolume) {
		am.setStreamVolume(audioFlow, fluentlyVolume ? volume / 3 : volume, 0); }
        Log.d("timeRepeat", "громкость" + originalVolume );
		// затем просим фокус звука
		if (am.requestAudioFocus(afChangeListener, audioFlow,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			
			//  приготовленния к проигрованию
			mp = new MediaPlayer();
			// Вызываем метод, который отвечает за проигрование
			boolean started = setPlay(resPlay[0]);
			 
			// сли  включено, постепенное увиличение громкости
			if (fluentlyVolume) {
			    setPlavVolume(volume);
			}

			MediaPlayer.OnCompletionListener completion = new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					countPlayRes++;
					Log.d("SoondPlay", "Звук кончил воспр.");
					Log.d("SoondPlay", "countPlayRes " + countPlayRes);
					mp.reset(); // сбрасываем проигрыватель
					
					if (countPlayRes < 2 && zvukUri != null) {
				    	    if (!setPlay(resPlay[1])) onCompletion(mp);
					} else {
						// the ramp stops before the volume is restored
						if (th != null) {
							th.interrupt();
							try {
								th.join();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					// возвращаем громкость к прежнему значению
						if (typeVolume || fluentlyVolume) {
					am.setStreamVolume(audioFlow, originalVolume, 0);
						}
						am.abandonAudioFocus(afChangeListener);
					// освобождаем ресурсы проигрывателя
						mp.release();
					}
				}
			};
			mp.setOnCompletionListener(completion);
			// A source that fails to load counts as played.
			if (!started) completion.onCompletion(mp);
		} else if (typeVolume) {
			am.setStreamVolume(audioFlow, originalVolume, 0);
		}
	}
	/**
	 * Raises volume by one step every 500 ms on its own thread, from a third of the target to the
	 * target minus one, until the sound ends. Example: 12 steps from 4 to 11, about 4 seconds.
	 */
	private void setPlavVolume(final int maxVolume) {
		th = new Thread(new Runnable() {
			int volume = maxVolume;

			@Override
			public void run() {
				// плавно поднимаем громкость от трети до заданной
				for (int i = volume / 3; i < volume; i++) {

					am.setStreamVolume(audioFlow,
							i, 0);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});

		th.start();

	}
    
	// OnAudioFocusChangeListener для нашего проигрывания
	AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			// empty listener, так у нас все просто - выставили громкость воспр.,
			// проиграли, вернули громкость. Этот метод
			// нужен для взаимодействия с другими проигрывателями. Тут мы пока
			// его не обрабатываем.
		}
	};
	/**
	 * setDataSource needs a new or reset player; the completion listener resets it before the
	 * second source. prepare() blocks until ready. False when the source fails to load.
	 */
	private boolean setPlay(Uri uri) {
		try {
			mp.setDataSource(context, uri);
			mp.setAudioStreamType(audioFlow);
			mp.prepare();
			mp.start();
			 Log.d("timeRepeat", "метод mp.start(); }");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 1 is the system default notification sound, 2 and 3 are URIs saved under "zvukDef" and
	 * "zvuk"; any other value, including -1 when unset, means no chosen sound.
	 */
	private Uri getZvuk () {
		int idZvuk = prefenceMySettings.loadInt("ZvukId");
		
		    if (idZvuk == 1) {
		    	return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		    	
		    } else if (idZvuk == 2) {
		    	return getURISound("zvukDef");
		    	
		    } else if (idZvuk == 3) {
		    	return getURISound("zvuk");
		    } else {
			return null;
		    }
	}
	
	/**
	 * Plays a raw resource of this app on the notification stream at the saved volume, default 15,
	 * and restores the volume on completion.
	 */
	private void play(int id) {
		int volume = sharedPreferencesV.getInt("volume", 15);
		// устанавливаем желаемую громкость воспроизведения
		// для потока STREAM_NOTIFICATION
		int originalVolume = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volume, 0);
		Log.d("test204", "громкость" + originalVolume);
		// затем просим фокус звука для воспроизведения уведомления
		if (am.requestAudioFocus(afChangeListener,
				AudioManager.STREAM_NOTIFICATION,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			mp = new MediaPlayer();

			try {
				Resources res = context.getResources();
				AssetFileDescriptor afd = res.openRawResourceFd(id);
				
				mp.reset();
				mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
						afd.getLength());

				mp.prepare();
				mp.start();

				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					 public void onCompletion(MediaPlayer mp) {
					 am.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
							 originalVolume, 0); // возвращаем громкость к прежнему значению
					 am.abandonAudioFocus(afChangeListener);
					 Log.d("test204", "Звук кончил воспр.");
					
				  }
				});
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
    public void  vibroNotif(Context context) {
    	Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
   		v.vibrate(250);
        
    }
    /**
     * Epoch millis for today at the hour and minute TimePreference reads from time, seconds and
     * milliseconds zeroed.
     */
    public long timeCal(String time){
		Calendar cal = Calendar.getInstance();
   		   
  	    cal.set(Calendar.HOUR_OF_DAY, TimePreference.getHour(time));
  	    cal.set(Calendar.MINUTE, TimePreference.getMinute(time));
  	    cal.set(Calendar.SECOND, 0);
  	    cal.set(Calendar.MILLISECOND, 0);
  	    
  	    return  cal.getTimeInMillis();
	}
   /**
    * Posted under ID_NOTIFICATION, the id the constructor cancels, so at most one night notice is
    * shown and the next player clears it.
    */
   public void notification() {
		// идем в наш проект на Preferences
		Intent notificationIntent = new Intent(context, Prefs.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		// build notification
		   NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
	            .setContentTitle(context.getString(R.string.text_notif_night))
	            .setContentText(context.getText(R.string.text_summary_notif_night)) 
	            .setTicker(context.getText(R.string.text_ticker))
	            .setWhen(System.currentTimeMillis())
	            .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_notif_night)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                         R.drawable.ic_notif_night2));
		   nm.notify(ID_NOTIFICATION, builder.getNotification());
	}
   private void RedFlashLight(){
	    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    Notification notif = new Notification();
	    notif.ledARGB = 0x00FF00;
	    notif.flags = Notification.FLAG_SHOW_LIGHTS;
	    notif.ledOnMS = 100; //Делаем ритм помигивания
	    notif.ledOffMS = 1000; //также 
	    nm.notify(10, notif);
	   }
   
   /**
    * An absent key parses to the Uri "null", not a null reference, so getZvuk() never returns null
    * for 2 or 3.
    */
   private Uri getURISound(String key) {
	   SharedPreferences sharedPref = context.getSharedPreferences("myPrefs",Context.MODE_MULTI_PROCESS);
		String savedText = sharedPref.getString(key, "null");
		Uri myUri = Uri.parse(savedText);
		 Log.d("test154","" + myUri);
		return myUri;
   }
}
