/*
 * Robolectric tests of SoondsPlayer.startPlay against the shadowed AudioManager, Vibrator and
 * NotificationManager: the stream and volume it plays at, the volume ramp and its restore, a sound
 * that fails or gets no audio focus, the silent and vibrate ringer modes, and quiet hours. Each
 * test writes only the settings it needs, creates a fresh player for each call, and checks the
 * list of played data sources along with stream volumes, vibration and notification 3.
 */
package com.welleria;

import static com.welleria.Host.app;
import static com.welleria.Host.settings;
import static com.welleria.Host.sound;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoondsPlayerTest {
    /**
     * JUnit builds a new instance for every test, so each test starts with its own empty list of
     * played sources.
     */
    private final List<DataSource> played = Host.recordPlays();
    private final AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);

    @Test
    public void normalModePlaysAtTheSetVolumeOnTheSetStream() throws Exception {
        // flow picks the stream and volume the level; with fluentlyVolume off, the level is
        // expected to be in place as soon as startPlay returns.
        settings().edit().putBoolean("NoNotif", false).putString("flow", "MUSIC").putInt("volume", 5)
                .putBoolean("fluentlyVolume", false).commit();
        new SoondsPlayer(app()).startPlay(R.raw.fifty, null);
        assertEquals(Arrays.asList(sound(R.raw.fifty)), played);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The ramp climbs from a third of the volume to one below it.
        settings().edit().putString("flow", "NOTIFICATION").putInt("volume", 3)
                .putBoolean("fluentlyVolume", true).commit();
        new SoondsPlayer(app()).startPlay(R.raw.fifty, null);
        // The ramp changes the volume away from the test thread, so the loop polls up to 200 times
        // at 10 ms, about two seconds, for its last step: with volume 3 that step is 2.
        for (int i = 0; i < 200 && audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
    }

    @Test
    public void theEndOfASoundShorterThanTheRampRestoresTheVolume() throws Exception {
        settings().edit().putBoolean("NoNotif", false).putInt("volume", 6).commit();
        // 1 is the volume before playing, which both runs below must leave in place.
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 1, 0);
        new SoondsPlayer(app()).startPlay(R.raw.fifty, null);
        // The one-second sound ends while the ramp still climbs: the volume stays restored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The extra 700 ms lets any later ramp step run, so a step after the sound's end would
        // show as a volume other than 1.
        Thread.sleep(700);
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));

        // Without the override the ramp still changes the volume, so the end restores it too.
        settings().edit().putBoolean("myVolume", false).commit();
        new SoondsPlayer(app()).startPlay(R.raw.fifty, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(700);
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
    }

    @Test
    public void aSoundThatCannotPlayLeavesTheVolumeAsItWas() {
        settings().edit().putBoolean("NoNotif", false).putInt("volume", 5).putBoolean("fluentlyVolume", false).commit();
        // 7 is the volume before playing, which both failed attempts must leave as it was.
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 7, 0);
        // An unset sound setting parses to the address "null".
        Uri unset = Uri.parse("null");
        // Setting this data source on a player now throws, so playback fails before any volume
        // change.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app(), unset), new IOException("no such file"));

        // With resource 0 the Uri is the sound to play.
        new SoondsPlayer(app()).startPlay(0, unset);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        // Audio focus is still given back after the failure.
        assertNotNull(shadowOf(audio).getLastAbandonedAudioFocusListener());

        // No audio focus, as during a call: nothing plays and the volume stays.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        new SoondsPlayer(app()).startPlay(R.raw.fifty, null);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
    }

    @Test
    public void silentModeIsSilentAndVibrateModeOnlyVibrates() {
        settings().edit().putBoolean("NoNotif", false).putBoolean("vibro", true).commit();
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);

        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        new SoondsPlayer(app()).startPlay(R.raw.fifty, null);
        // In silent mode nothing vibrates, even with vibro on.
        assertFalse(shadowOf(vibrator).isVibrating());

        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        new SoondsPlayer(app()).startPlay(R.raw.fifty, null);
        // In vibrate mode the device vibrates for 250 ms, and neither mode plays a sound.
        assertEquals(250, shadowOf(vibrator).getMilliseconds());
        assertTrue(played.isEmpty());
    }

    @Test
    public void quietHoursPostTheNightNoticeInsteadOfPlaying() {
        // Quiet hours over the current hour.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // At 14:20 this sets 14:00 to 15:00; at 23:xx the end wraps to 0:00 through the modulo.
        settings().edit().putString("timeSS", hour + ":00").putString("timeDD", (hour + 1) % 24 + ":00").commit();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

        new SoondsPlayer(app()).startPlay(R.raw.fifty, null);
        assertTrue(played.isEmpty());
        // The night notice is posted under id 3 and its tap opens the settings screen.
        Notification night = shadowOf(notifications).getNotification(3);
        assertEquals(Prefs.class.getName(), shadowOf(night.contentIntent).getSavedIntent().getComponent().getClassName());

        // Outside them the sound plays, and the next player clears the notice.
        settings().edit().putString("timeDD", hour + ":00").putString("timeSS", (hour + 1) % 24 + ":00").commit();
        // The swapped window runs from the next hour round to this one, so the current hour is
        // free.
        new SoondsPlayer(app()).startPlay(R.raw.fifty, null);
        assertEquals(Arrays.asList(sound(R.raw.fifty)), played);
        assertNull(shadowOf(notifications).getNotification(3));

        // Quiet hours later the same day leave the time before them free.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.MINUTE, 2);
        // Minutes are not padded here: at 10:05 the start reads "10:7" and the end "10:8", a
        // window that opens after the sound below.
        String start = later.get(Calendar.HOUR_OF_DAY) + ":" + later.get(Calendar.MINUTE);
        later.add(Calendar.MINUTE, 1);
        settings().edit().putString("timeSS", start)
                .putString("timeDD", later.get(Calendar.HOUR_OF_DAY) + ":" + later.get(Calendar.MINUTE)).commit();
        new SoondsPlayer(app()).startPlay(R.raw.thirty, null);
        // played keeps growing through the test, so thirty is appended after fifty.
        assertEquals(Arrays.asList(sound(R.raw.fifty), sound(R.raw.thirty)), played);
    }
}
