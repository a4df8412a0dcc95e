/*
 * Creates an AdMob banner inside the given activity, appends it to the given layout and requests
 * an ad at once; the view stays reachable through adView.
 */
package com.welleria;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class Recm {
	Context context;
	public AdView adView;
	
	public Recm(Activity act, LinearLayout layn) {
		//полоса прокрутки рекламы
		adView = new AdView(act, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        layn.addView(adView);
        AdRequest adRequest = new AdRequest();
        adView.loadAd(adRequest);

	}
	
	public void adMobRek() {

	}
}
