/*
 * Exercises MyBatteryService as battery broadcasts arrive. Each level change updates the
 * foreground status notification and may play a voice clip, while alerts depend on the charging
 * state and per-level switches. Full charge and low level arm repeat alarms that a later state
 * cancels. Sounds are recorded through Host.recordPlays, so assertions compare the exact order of
 * plays, and alarms are read from Robolectric's alarm manager.
 */
package com.welleria;

import static com.welleria.Host.AC;
import static com.welleria.Host.CHARGING;
import static com.welleria.Host.DISCHARGING;
import static com.welleria.Host.app;
import static com.welleria.Host.battery;
import static com.welleria.Host.saved;
import static com.welleria.Host.settings;
import static com.welleria.Host.sound;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {
    private List<DataSource> played;

    @Before
    public void setUp() {
        // Sound at any hour, and no pause before an alert.
        settings().edit().putBoolean("NoNotif", false).putBoolean("timeNotif", false).commit();
        played = Host.recordPlays();
    }

    private MyBatteryService startService() {
        // After create, onStartCommand runs once with flags 0 and start id 1.
        return Robolectric.buildService(MyBatteryService.class).create().startCommand(0, 1).get();
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void levelChangeUpdatesStatusNotificationAndSpeaks() {
        battery(81, DISCHARGING, 0);
        MyBatteryService service = startService();
        // 4150 mV becomes "4.15V" and 312 becomes "31.2°C" in the notification text. The step from
        // 81 to 80 plays the "eighty" clip under notification id 5.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_STATUS, DISCHARGING)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4150)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        Host.idle();

        assertEquals(5, shadowOf(service).getLastForegroundNotificationId());
        Notification status = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.drawable.bright_bat80, status.icon);
        assertEquals("Уровень батареи: 80%", status.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("4.15V/31.2°C", status.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Arrays.asList(sound(R.raw.eighty)), played);
    }

    @Test
    public void levelAlertsFollowChargingStateAndSwitches() {
        // Only the 30 % alert is switched off; the 50 %, 15 % and discharged alerts stay on.
        settings().edit().putBoolean("thirty", false).commit();
        battery(16, CHARGING, AC);
        startService();
        played.clear();

        battery(15, CHARGING, AC);     // charging: no 15 % alert
        battery(15, DISCHARGING, 0);   // unplugged: the AC alert only, the level is unchanged
        assertEquals(Arrays.asList(sound(R.raw.ac)), played);
        played.clear();

        // Each broadcast here is a drop while discharging: 30 stays silent, 50 and 15 speak, and 3
        // plays the discharged clip.
        battery(30, DISCHARGING, 0);   // switched off
        battery(50, DISCHARGING, 0);
        battery(15, DISCHARGING, 0);
        battery(3, DISCHARGING, 0);
        assertEquals(Arrays.asList(sound(R.raw.fifty), sound(R.raw.fifteen), sound(R.raw.discharged)), played);
    }

    @Test
    public void fullChargeSpeaksOnceArmsOneRepeatAndRecordsTheMinute() {
        battery(99, CHARGING, AC);
        startService();
        played.clear();

        battery(100, CHARGING, AC);
        // The minute is taken between the two 100 % broadcasts, so the saved full-charge minute
        // may differ from it by one if the minute rolls over.
        long minute = System.currentTimeMillis() / 60000;
        // A second 100 % broadcast plays nothing more and still leaves exactly one alarm.
        battery(100, CHARGING, AC);
        assertEquals(Arrays.asList(sound(R.raw.batterycharge)), played);
        assertTrue(Math.abs(saved().loadLong("TimeOnOfChargedBattery") - minute) <= 1);
        assertEquals(1, alarms().size());
        assertEquals(MyRepeatBatteryReceiver.class.getName(),
                shadowOf(alarms().get(0).operation).getSavedIntent().getComponent().getClassName());
        long fifteenMinutes = 15 * 60 * 1000;
        assertTrue(alarms().get(0).triggerAtTime - System.currentTimeMillis() <= fifteenMinutes);

        // Status FULL while unplugged removes the repeat alarm.
        battery(100, BatteryManager.BATTERY_STATUS_FULL, 0);
        assertEquals(0, alarms().size());
    }

    @Test
    public void lowLevelArmsDischargedRepeatUntilCharging() {
        battery(11, DISCHARGING, 0);
        startService();
        assertEquals(0, alarms().size());

        // After the drops to 10 and 9 there is exactly one alarm, so the repeat is not armed
        // twice, while 11 armed none.
        battery(10, DISCHARGING, 0);
        battery(9, DISCHARGING, 0);
        assertEquals(1, alarms().size());
        assertEquals(MyRepeatBatteryIsDischarged.class.getName(),
                shadowOf(alarms().get(0).operation).getSavedIntent().getComponent().getClassName());

        // Plugging in at the same level removes the discharged repeat.
        battery(9, CHARGING, AC);
        assertEquals(0, alarms().size());
    }

    @Test
    public void levelStepsSaveTimeToFullAndToEmpty() {
        battery(70, CHARGING, AC);
        startService();
        // After two charging steps, the saved estimate ends in "мин.", which every text from
        // timeText ends with.
        battery(71, CHARGING, AC);
        battery(72, CHARGING, AC);
        assertTrue(saved().loadTextString("timeString").endsWith("мин."));

        // The last discharge change was two minutes ago, so at level 40 the estimate is 2 × 40 =
        // 80 minutes, shown as "1ч. 20мин.".
        saved().saveInt("dischTime", (int) (System.currentTimeMillis() / 60000) - 2);
        battery(40, DISCHARGING, 0);
        assertEquals("1ч. 20мин.", saved().loadTextString("timeStringDicharhed"));
        battery(41, CHARGING, AC);
        // Charging sets "dischTime" to -1, so the next discharge change only records its minute.
        assertEquals(-1, saved().loadInt("dischTime"));
    }

    @Test
    public void timeToFullComesFromOneLevelStep() {
        BatMet batMet = new BatMet(app());
        // With only a start saved there is no finished step, so "timeString" keeps the value read
        // back when nothing was saved, " ".
        saved().saveInt("charTimeStart", 1000);
        batMet.getTimeCharged(70);
        assertEquals(" ", saved().loadTextString("timeString"));

        // One step took 3 minutes, and 30 steps remain from 70 to 100, which gives 90 minutes,
        // "1ч. 30мин.".
        saved().saveInt("charTimeEnd", 1003);
        batMet.getTimeCharged(70);
        assertEquals("1ч. 30мин.", saved().loadTextString("timeString"));

        // The next step has begun but not ended: the estimate stays.
        saved().saveInt("charTimeStart", 1010);
        batMet.getTimeCharged(71);
        assertEquals("1ч. 30мин.", saved().loadTextString("timeString"));
    }

    @Test
    public void energySavingStartsAtTheThresholdWhenOn() {
        battery(16, DISCHARGING, 0);
        startService();
        while (shadowOf(app()).getNextStartedService() != null) ;

        // At 15 %, with "OnOff" unset, the service starts EnergySavingsService; once "OnOff" is
        // saved as false, 14 % starts nothing.
        battery(15, DISCHARGING, 0);
        assertEquals(EnergySavingsService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());

        settings().edit().putBoolean("OnOff", false).commit();
        battery(14, DISCHARGING, 0);
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void changedSettingAppliesAtOnce() {
        battery(60, DISCHARGING, 0);
        MyBatteryService service = startService();

        // The running service picks up setting changes at once: turning "status_bat" off stops the
        // foreground notification, and turning it on with "Стиль 1" posts it again with the bat60
        // icon.
        settings().edit().putBoolean("status_bat", false).commit();
        assertTrue(shadowOf(service).isForegroundStopped());

        settings().edit().putBoolean("status_bat", true).putString("style_bat", "Стиль 1").commit();
        assertEquals(R.drawable.bat60, shadowOf(service).getLastForegroundNotification().icon);
    }

    @Test
    public void destroyedServiceNoLongerListens() {
        battery(60, DISCHARGING, 0);
        // After destroy, neither the settings change nor the step to 80 reaches the service, so
        // nothing plays.
        Robolectric.buildService(MyBatteryService.class).create().destroy();

        settings().edit().putBoolean("status_bat", false).commit();
        battery(80, DISCHARGING, 0);
        assertTrue(played.isEmpty());
    }

    @Test
    public void voiceChoicePicksTheSoundSet() {
        battery(81, DISCHARGING, 0);
        startService();

        // "idVotes" 1 plays the app's second set (eighty2), while 2 looks the clip up by name in
        // the package saved under "package". The level returns to 81 first, so the second 80 is
        // again a change.
        saved().saveInt("idVotes", 1);
        battery(80, DISCHARGING, 0);
        // Another voice package: the sound is looked up by name there (here the app's own).
        saved().saveInt("idVotes", 2);
        saved().saveTextString("package", "com.welleria");
        battery(81, DISCHARGING, 0);
        battery(80, DISCHARGING, 0);

        assertEquals(Arrays.asList(sound(R.raw.eighty2), sound(R.raw.eighty)), played);
    }
}
