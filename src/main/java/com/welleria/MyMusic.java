/*
 * Plays one of six raw audio clips chosen by index, at a volume derived from the
 * "seekBarPreference" value in the default shared preferences. The player releases itself when the
 * clip ends. The constructor stores the context that both the preference lookup and player
 * creation need.
 */
package com.welleria;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

public class MyMusic extends Activity {
	
	SharedPreferences sp;
	Context cont;
	private static final int MAX_VOLUME = 15;
	
 	MyMusic(Context context){ // Context
		cont = context;
	}

	public void objFound(){
		
	}
	
	public void Mp3(int mpValue){
		
		// An index outside 0 to 5 leaves -1 here, so the check below plays nothing.
		int musicId = -1;
		
		switch (mpValue) {
		case 0:
			musicId = R.raw.a;
			break;
		case 1:
			musicId = R.raw.b;
			break;
		case 2:
			musicId = R.raw.c;
			break;
		case 3:
			musicId = R.raw.d;
			break;
		case 4:
			musicId = R.raw.e;
			break;
		case 5:
			musicId = R.raw.k;
			break;

		}
		
		if (musicId != -1) {
			
			sp = PreferenceManager.getDefaultSharedPreferences(cont);
			int seekBarPreference = sp.getInt("seekBarPreference", 5);
			
			MediaPlayer mp = MediaPlayer.create(cont, musicId);
			// logarithmic volume scale
			final float volume = (float) (1 - (Math.log(MAX_VOLUME - seekBarPreference) / Math.log(MAX_VOLUME)));
			// With the default 5 the volume is 1 - ln(10)/ln(15), about 0.15; a setting of 14
			// gives ln(1) = 0, so full volume 1.0, and 0 gives 0.
			mp.setVolume(volume, volume);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// Each call creates its own player, so releasing on completion is what frees
					// it.
					mp.release();
				}
			});
			
			mp.start();
		} 
		
		
		
	}

}
