package com.welleria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** What the device gives the app in the tests: battery state, sounds that play, the main looper. */
final class Host {
    static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;
    static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;
    static final int AC = BatteryManager.BATTERY_PLUGGED_AC;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static PrefenceMySettings saved() {
        return new PrefenceMySettings(app());
    }

    /** Sends the battery state as the sticky ACTION_BATTERY_CHANGED and runs what it triggers. */
    static Intent battery(int level, int status, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        app().sendStickyBroadcast(intent);
        idle();
        return intent;
    }

    /** Lets every sound play, and records each source played. */
    static List<DataSource> recordPlays() {
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        return played;
    }

    static DataSource sound(int id) {
        return DataSource.toDataSource(app(), Uri.parse("android.resource://com.welleria/" + id));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the view shows the text, or two seconds have passed. */
    static void awaitText(TextView view, String text) throws InterruptedException {
        for (int i = 0; i < 200 && !view.getText().toString().equals(text); i++) {
            Thread.sleep(10);
            idle();
        }
    }
}
