// Stand-in for Google Analytics' Tracker (the real SDK is not served): it sends nothing anywhere
// and only writes each hit, with the screen name set before it, to the log under "Tracker".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("&cd", screenName);
        Log.i("Tracker", hit.toString());
    }
}
