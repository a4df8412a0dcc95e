/*
 * Robolectric tests of how the battery alarms, the watchdog service and the boot broadcast lead
 * into one another. Each repeat run fires the queued alarm's PendingIntent itself, idles, then
 * reads which component the newly queued alarm targets. The watchdog test checks both the alarm it
 * queues for its own restart and whether it starts the monitor service; every alarm check reads
 * the one shadow of the application's AlarmManager.
 */
package com.welleria;

import static com.welleria.Host.app;
import static com.welleria.Host.saved;
import static com.welleria.Host.settings;
import static com.welleria.Host.sound;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * Shadow of the application's AlarmManager, so alarms queued by the code under test can be
     * read back here.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));

    private String nextAlarmTarget() throws Exception {
        // Takes the next alarm out of the shadow's queue, unlike peekNextScheduledAlarm, so an
        // alarm has to be queued when this is called.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        return shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void repeatAlarmsSpeakAndArmTheNext() throws Exception {
        settings().edit().putBoolean("NoNotif", false).commit();
        List<DataSource> played = Host.recordPlays();

        new Alarm().repeatBatteryIsCharged(15, GlobalVariables.BATTERY_FULL, GlobalVariables.START, app());
        // The first alarm's PendingIntent is sent at once rather than at its trigger time, and
        // idle() is called before the next alarm is read.
        alarms.getNextScheduledAlarm().operation.send();
        Host.idle();
        assertEquals(MyRepeatBatteryReceiver.class.getName(), nextAlarmTarget());

        // idVotes is 1 only for the discharge run, and the final expected list pairs that run with
        // R.raw.discharged2.
        saved().saveInt("idVotes", 1);
        new Alarm().repeatBatteryIsCharged(15, GlobalVariables.BATTERY_DISCHARGER, GlobalVariables.START, app());
        alarms.getNextScheduledAlarm().operation.send();
        Host.idle();
        assertEquals(MyRepeatBatteryIsDischarged.class.getName(), nextAlarmTarget());

        assertEquals(Arrays.asList(sound(R.raw.batterycharge), sound(R.raw.discharged2)), played);
    }

    @Test
    public void watchdogArmsItsRestartAndStartsTheMonitorOnlyWhenAbsent() throws Exception {
        ServiceController<OnServiceStart> watchdog = Robolectric.buildService(OnServiceStart.class).create().startCommand(0, 1);
        assertEquals(MyBatteryService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // Peeking leaves the alarm queued, so nextAlarmTarget below reads this same alarm.
        ShadowAlarmManager.ScheduledAlarm restart = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, restart.type);
        // Exact equality holds because Robolectric's clock does not move on its own between the
        // start command and this read.
        assertEquals(SystemClock.elapsedRealtime() + 5000, restart.triggerAtTime);
        assertEquals(OnServiceStart.class.getName(), nextAlarmTarget());

        // A running process with this name and pid 2 is what the second start command must find in
        // order to start nothing.
        ActivityManager.RunningAppProcessInfo monitor = new ActivityManager.RunningAppProcessInfo("com.welleria:mysevice", 2, null);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(monitor));
        watchdog.startCommand(0, 2);
        // getNextStartedService consumes each start and the first was read above, so null means
        // the second command started no service.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void bootStartsTheWatchdog() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        assertEquals(OnServiceStart.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }
}
