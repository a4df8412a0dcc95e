/*
 * A started Android service that watches battery-changed broadcasts and turns them into an ongoing
 * foreground notification, voice or sound alerts, repeat alarms and charge or discharge time
 * estimates. onCreate reads the default preferences into fields, listens for preference changes
 * and registers myBatteryReceiver. Each broadcast re-reads the settings, redraws the notification,
 * may start EnergySavingsService and then passes the intent to mReceiver. mReceiver compares the
 * broadcast with values stored through PrefenceMySettings (last level, AC and USB state, repeat
 * flags), so most alerts fire once per change rather than on every broadcast. A preference change
 * re-reads the settings and re-registers the receiver.
 */
package com.welleria;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class MyBatteryService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * START and STOP go to Alarm.repeatBatteryIsCharged together with BATTERY_FULL or
     * BATTERY_DISCHARGER in mReceiver.
     */
    final private int START = 1;
    final private int STOP = -1;
    final private int BATTERY_FULL = 2;
    final private int BATTERY_DISCHARGER = -2;

    final private String LOG_TAG = "TestBat";
    final private String LOG_TAG_REPEAT = "TestREPEATBat";

    private boolean onAC, onUSB, offAC, offUSB;
    Context context;
    /**
     * Mirrors of preference keys, refreshed by getSettings before each use; the boxed Booleans
     * unbox when compared with true.
     */
    Boolean full, fifty, eighty, thirty, discharged, full_cast, discharged_cast, fifteen, usb, ac, status_bat, OnOff, NoNotif;
    /**
     * The two repeat intervals are passed to Alarm, and a value of 0 turns that repeat off;
     * levelrepeatBatteryIsDischargedSettings is the level at or below which the discharge repeat
     * starts.
     */
    int repeatBatteryIsDischargedSettings, repeatBatteryFullSettings, levelrepeatBatteryIsDischargedSettings;
    /**
     * Battery level at or below which EnergySavingsService is started, provided OnOff is set.
     */
    int EnergySeekBarPreference;
    String timeSS, timeDD;
    PrefenceMySettings prefenceMySettings;
    /**
     * Toggled by timeToFullCharge on each level change while charging, and reset whenever a level
     * change arrives while not charging.
     */
    boolean chargeTimeStarted = false;
    long time_start = 0;
    long time_end = 0;
    SharedPreferences sp;
    SoondsPlayer mSoondsPlayer;
    private static final int NOTIFY_ID = 101;
    private static final int NOTIFY_ID2 = 102;

    /**
     * 101 icons indexed directly by EXTRA_LEVEL, so levels are expected to run from 0 to 100.
     */
    private int[] batI = { R.drawable.bat0, R.drawable.bat1, R.drawable.bat2,
            R.drawable.bat3, R.drawable.bat4, R.drawable.bat5, R.drawable.bat6,
            R.drawable.bat7, R.drawable.bat8, R.drawable.bat9, R.drawable.bat10,
            R.drawable.bat11, R.drawable.bat12, R.drawable.bat13,
            R.drawable.bat14, R.drawable.bat15, R.drawable.bat16,
            R.drawable.bat17, R.drawable.bat18, R.drawable.bat19,
            R.drawable.bat20, R.drawable.bat21, R.drawable.bat22,
            R.drawable.bat23, R.drawable.bat24, R.drawable.bat25,
            R.drawable.bat26, R.drawable.bat27, R.drawable.bat28,
            R.drawable.bat29, R.drawable.bat30, R.drawable.bat31,
            R.drawable.bat32, R.drawable.bat33, R.drawable.bat34,
            R.drawable.bat35, R.drawable.bat36, R.drawable.bat37,
            R.drawable.bat38, R.drawable.bat39, R.drawable.bat40,
            R.drawable.bat41, R.drawable.bat42, R.drawable.bat43,
            R.drawable.bat44, R.drawable.bat45, R.drawable.bat46,
            R.drawable.bat47, R.drawable.bat48, R.drawable.bat49,
            R.drawable.bat50, R.drawable.bat51, R.drawable.bat52,
            R.drawable.bat53, R.drawable.bat54, R.drawable.bat55,
            R.drawable.bat56, R.drawable.bat57, R.drawable.bat58,
            R.drawable.bat59, R.drawable.bat60, R.drawable.bat61,
            R.drawable.bat62, R.drawable.bat63, R.drawable.bat64,
            R.drawable.bat65, R.drawable.bat66, R.drawable.bat67,
            R.drawable.bat68, R.drawable.bat69, R.drawable.bat70,
            R.drawable.bat71, R.drawable.bat72, R.drawable.bat73,
            R.drawable.bat74, R.drawable.bat75, R.drawable.bat76,
            R.drawable.bat77, R.drawable.bat78, R.drawable.bat79,
            R.drawable.bat80, R.drawable.bat81, R.drawable.bat82,
            R.drawable.bat83, R.drawable.bat84, R.drawable.bat85,
            R.drawable.bat86, R.drawable.bat87, R.drawable.bat88,
            R.drawable.bat89, R.drawable.bat90, R.drawable.bat91,
            R.drawable.bat92, R.drawable.bat93, R.drawable.bat94,
            R.drawable.bat95, R.drawable.bat96, R.drawable.bat97,
            R.drawable.bat98, R.drawable.bat99, R.drawable.bat100 };

    /**
     * Same layout as batI, used when the style preference contains "Стиль 2".
     */
    private int[] bright_batI = { R.drawable.bright_bat0, R.drawable.bright_bat1, R.drawable.bright_bat2,
            R.drawable.bright_bat3, R.drawable.bright_bat4, R.drawable.bright_bat5, R.drawable.bright_bat6,
            R.drawable.bright_bat7, R.drawable.bright_bat8, R.drawable.bright_bat9, R.drawable.bright_bat10,
            R.drawable.bright_bat11, R.drawable.bright_bat12, R.drawable.bright_bat13,
            R.drawable.bright_bat14, R.drawable.bright_bat15, R.drawable.bright_bat16,
            R.drawable.bright_bat17, R.drawable.bright_bat18, R.drawable.bright_bat19,
            R.drawable.bright_bat20, R.drawable.bright_bat21, R.drawable.bright_bat22,
            R.drawable.bright_bat23, R.drawable.bright_bat24, R.drawable.bright_bat25,
            R.drawable.bright_bat26, R.drawable.bright_bat27, R.drawable.bright_bat28,
            R.drawable.bright_bat29, R.drawable.bright_bat30, R.drawable.bright_bat31,
            R.drawable.bright_bat32, R.drawable.bright_bat33, R.drawable.bright_bat34,
            R.drawable.bright_bat35, R.drawable.bright_bat36, R.drawable.bright_bat37,
            R.drawable.bright_bat38, R.drawable.bright_bat39, R.drawable.bright_bat40,
            R.drawable.bright_bat41, R.drawable.bright_bat42, R.drawable.bright_bat43,
            R.drawable.bright_bat44, R.drawable.bright_bat45, R.drawable.bright_bat46,
            R.drawable.bright_bat47, R.drawable.bright_bat48, R.drawable.bright_bat49,
            R.drawable.bright_bat50, R.drawable.bright_bat51, R.drawable.bright_bat52,
            R.drawable.bright_bat53, R.drawable.bright_bat54, R.drawable.bright_bat55,
            R.drawable.bright_bat56, R.drawable.bright_bat57, R.drawable.bright_bat58,
            R.drawable.bright_bat59, R.drawable.bright_bat60, R.drawable.bright_bat61,
            R.drawable.bright_bat62, R.drawable.bright_bat63, R.drawable.bright_bat64,
            R.drawable.bright_bat65, R.drawable.bright_bat66, R.drawable.bright_bat67,
            R.drawable.bright_bat68, R.drawable.bright_bat69, R.drawable.bright_bat70,
            R.drawable.bright_bat71, R.drawable.bright_bat72, R.drawable.bright_bat73,
            R.drawable.bright_bat74, R.drawable.bright_bat75, R.drawable.bright_bat76,
            R.drawable.bright_bat77, R.drawable.bright_bat78, R.drawable.bright_bat79,
            R.drawable.bright_bat80, R.drawable.bright_bat81, R.drawable.bright_bat82,
            R.drawable.bright_bat83, R.drawable.bright_bat84, R.drawable.bright_bat85,
            R.drawable.bright_bat86, R.drawable.bright_bat87, R.drawable.bright_bat88,
            R.drawable.bright_bat89, R.drawable.bright_bat90, R.drawable.bright_bat91,
            R.drawable.bright_bat92, R.drawable.bright_bat93, R.drawable.bright_bat94,
            R.drawable.bright_bat95, R.drawable.bright_bat96, R.drawable.bright_bat97,
            R.drawable.bright_bat98, R.drawable.bright_bat99, R.drawable.bright_bat100};


    public MyBatteryService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "onCreate() ");

        // The application context is kept for the receiver, Alarm, BatMet and the notification,
        // none of which need an activity.
        context = getApplicationContext();
        prefenceMySettings = new PrefenceMySettings(context);
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.registerOnSharedPreferenceChangeListener(this);

        getSettings();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state at once and every later change after it.
        registerReceiver(myBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED ));

    }

    @Override
    public void onDestroy() {
        // Undoes both registrations made in onCreate.
        sp.unregisterOnSharedPreferenceChangeListener(this);
        unregisterReceiver(myBatteryReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(LOG_TAG, "nStartCommand ");

        // Only logs the flags, so the intent may be null without harm.
        readFlags(flags);

        // After killing the service the system recreates it and calls this again with a null
        // intent, which readFlags never touches.
        return START_STICKY;
    }

    /**
     * Logs whether the start is a redelivery or a retry. It changes no state.
     */
    void readFlags(int flags) {
        // проверяем FLAG_REDELIVERY
        if ((flags & START_FLAG_REDELIVERY) == START_FLAG_REDELIVERY)
            Log.d(LOG_TAG, "START_FLAG_REDELIVERY");

        // проверяем FLAG_RETRY
        if ((flags & START_FLAG_RETRY) == START_FLAG_RETRY)
            Log.d(LOG_TAG, "START_FLAG_RETRY");
    }

    /**
     * Reloads every preference-backed field. Defaults apply when a key has never been saved: most
     * switches on, the cast switches off, both repeat intervals 15, the discharge-repeat level 10
     * and the energy-saving level 15.
     */
    private void getSettings() {
        full = sp.getBoolean("full",true);
        fifty = sp.getBoolean("fifty",true);
        eighty = sp.getBoolean("eighty",true);
        thirty = sp.getBoolean("thirty",true);
        discharged = sp.getBoolean("discharged",true);
        full_cast = sp.getBoolean("full_cast",false);
        discharged_cast = sp.getBoolean("discharged_cast", false);
        fifteen = sp.getBoolean("fifteen",true);
        usb = sp.getBoolean("usb",true);
        ac = sp.getBoolean("ac", true);
        // These preference keys differ from the field names and must match the keys tested in
        // onSharedPreferenceChanged.
        repeatBatteryIsDischargedSettings = sp.getInt("repeatBatteryIsDischarged", 15);
        repeatBatteryFullSettings = sp.getInt("repeatBatteryIsFull", 15);
        levelrepeatBatteryIsDischargedSettings = sp.getInt("levelRepeatBatteryIsDischarged", 10);
        status_bat = sp.getBoolean("status_bat",true);

        EnergySeekBarPreference = sp.getInt("EnergySeekBarPreference",15);
        OnOff = sp.getBoolean("OnOff",true);
        NoNotif = sp.getBoolean("NoNotif",true);
        timeSS = sp.getString("timeSS","23:00");
        timeDD = sp.getString("timeDD","7:00");
    }

    /**
     * Runs on any key change. It reloads the fields, drops the foreground notification when the
     * status display is switched off, and re-registers the receiver so the sticky battery intent
     * is handled again with the new settings.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

        getSettings();
        // Passing true also removes the notification that mNotific posted.
        if(status_bat != true) stopForeground(true);

        // Re-registering makes the sticky intent arrive again. Level and plug alerts stay quiet
        // because their stored values have not changed.
        unregisterReceiver(myBatteryReceiver);
        registerReceiver(myBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED ));

        // Clearing a repeat flag lets the next broadcast that meets the conditions schedule that
        // repeat again with the new interval.
        if(key.equals("repeatBatteryIsFull")){
            prefenceMySettings.saveBoolean("repeatBatteryFull", false);
        }
        if(key.equals("repeatBatteryIsDischarged")){
            prefenceMySettings.saveBoolean("repeatBatteryDischar", false);
        }
    }

    private BroadcastReceiver myBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context contextBattery, Intent intent) {
            // The field is replaced with a new instance on every broadcast.
            prefenceMySettings = new PrefenceMySettings(context);

            getSettings();

            // A missing level reads as 0. GlobalVariables.LEVEL exposes it to the rest of the app.
            int levelB = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            GlobalVariables.LEVEL = levelB;

            if(status_bat == true) {
                // BatteryManager reports millivolts and tenths of a degree Celsius. For example,
                // 4123 becomes 4.123V and 312 becomes 31.2°C.
                float v = (float) intent.getIntExtra(
                        BatteryManager.EXTRA_VOLTAGE, 0) / 1000;
                float t = (float) intent.getIntExtra(
                        BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
                String mVoltage = String.valueOf(v) + "V";
                String mTemperature = String.valueOf(t) + "\u00B0" + "C";

                String mLevel = "Уровень батареи: " + levelB + "%";

                // The match uses contains, so a stored style matching neither branch leaves the
                // notification as it was. Both styles post under id 5.
                String styleBat = sp.getString("style_bat", "Стиль 2");

                if (styleBat.contains("Стиль 1")) {
                    mNotific(batI[levelB], mLevel, mVoltage + "/" + mTemperature,5);
                } else if (styleBat.contains("Стиль 2")) {
                    mNotific(bright_batI[levelB], mLevel, mVoltage + "/" + mTemperature,5);
                }
            }
            // While the level stays at or below the threshold, every broadcast calls startService
            // again. With a threshold of 15, levels 15 and 14 both start it.
            if(levelB <= EnergySeekBarPreference & OnOff == true) {
                startService(new Intent(MyBatteryService.this, EnergySavingsService.class));
            }
            // Runs after the notification update and uses the broadcast's context for the sound
            // player.
            mReceiver(contextBattery, intent);
        }
    };

    /**
     * Decides every alert for one battery broadcast. It covers repeat alarms for full and
     * discharged, one-shot level alerts, charge and discharge time, and AC or USB plug alerts. The
     * stored values provLevel, BooleanConnAC, BooleanConnUSB and the two repeat flags carry the
     * previous state between broadcasts and service restarts.
     */
    public void mReceiver(Context receiverContext, Intent intent) {

        // swNotific plays through this field, so it must be set before any alert below.
        mSoondsPlayer = new SoondsPlayer(receiverContext);

        // An unknown or missing status counts as not charging in every check below.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                BatteryManager.BATTERY_STATUS_UNKNOWN);
        boolean statusBatteryCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
        boolean statusBatteryNotCharging = status == BatteryManager.BATTERY_STATUS_NOT_CHARGING;

        // A missing value (-1) or any plug type other than USB or AC leaves both flags false, so
        // that charger counts as unplugged here.
        int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;

        Log.d(LOG_TAG, "ACTION_BATTERY_CHANGED " + intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED));
        Log.d(LOG_TAG, "full " + full);
        Log.d(LOG_TAG, "(acCharge || usbCharge) " + (acCharge || usbCharge));
        Log.d(LOG_TAG, "prefenceMySettings.loadInt(\"provLevel\") " + prefenceMySettings.loadInt("provLevel"));
        Log.d(LOG_TAG, "statusBatteryNotCharging " + statusBatteryNotCharging);

        // The receiver's filter admits only this action, so this block runs on every broadcast it
        // gets.
        if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)){
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            Log.d(LOG_TAG, "level:" + level);

            // The flag keeps the full-charge repeat from being started again on every broadcast.
            // For example, at 100% on AC with an interval of 15 and the flag false, START is sent
            // and the flag is set. The next 100% broadcast then matches neither branch.
            if(level == 100 && full == true && (acCharge || usbCharge) && repeatBatteryFullSettings != 0 && prefenceMySettings.loadBoolean("repeatBatteryFull") != true){
                prefenceMySettings.saveBoolean("repeatBatteryFull", true);
                Log.d(LOG_TAG_REPEAT, "Вызов повторений о заряде батареи");
                Alarm alarm = new Alarm();
                alarm.repeatBatteryIsCharged(repeatBatteryFullSettings, BATTERY_FULL, START, context);
            } else if(!(level == 100 && full == true && (acCharge || usbCharge) & repeatBatteryFullSettings != 0)){
                prefenceMySettings.saveBoolean("repeatBatteryFull", false);
                Log.d(LOG_TAG_REPEAT, "Вызов отмеы повторений о заряде батареи");
                Alarm alarm = new Alarm();
                alarm.repeatBatteryIsCharged(repeatBatteryFullSettings, BATTERY_FULL, STOP, context);
            }
            //Проверка уровня заряда
            if(prefenceMySettings.loadInt("provLevel") != level){
                // Storing the level first means the alerts below fire once when a level is
                // reached, not on every broadcast at that level.
                prefenceMySettings.saveInt("provLevel", level);
                // Минута полной зарядки для главного экрана
                if (level == 100) prefenceMySettings.saveLong("TimeOnOfChargedBattery", System.currentTimeMillis() / 60000);

                // While charging, the charge timer advances and dischTime is set to -1. Otherwise
                // the charge timer is reset and BatMet works out the remaining discharge time for
                // this level.
                if (statusBatteryCharging) {
                    timeToFullCharge(level, context); //Вывод оставшегося времени зарядки
                    prefenceMySettings.saveInt("dischTime", -1);
                } else {
                    chargeTimeStarted = false;
                    new BatMet(context).getTimeDischarged(level); //Вывод оставшегося времени работы
                }

                // Only the first matching branch runs. Each number indexes the sound tables in
                // swNotific: 0 full, 8 eighty, 9 thirty, 1 fifteen, 2 discharged, 5 fifty. The 80,
                // 30, 15 and 50 alerts need any status other than charging, while the 3% alert
                // looks only at the plug state.
                if (level == 100 &&  full == true && (acCharge || usbCharge)){
                    time();
                    Log.d(LOG_TAG, "Уведомления о 100%" + level);
                    if(full_cast == true){
                        // With the cast option on, a user-chosen sound URI stored under the same
                        // key replaces the voice clip.
                        mSoondsPlayer.startPlay(0, getURISound("full_cast"));
                    }else swNotific(0, NOTIFY_ID2);
                } else if ((!statusBatteryCharging & eighty & level == 80)){
                    swNotific(8, NOTIFY_ID2);
                    time();
                } else if((!statusBatteryCharging & thirty & level == 30)){
                    swNotific(9, NOTIFY_ID2);
                    time();
                } else if((!statusBatteryCharging & fifteen & level == 15)){
                    Log.d("test", "15");
                    swNotific(1, NOTIFY_ID2);
                    time();
                } else if ((!acCharge && !usbCharge) & discharged & level == 3){
                    Log.d(LOG_TAG, "Уведомления о 3%" + level);
                    if(discharged_cast == true){
                        mSoondsPlayer.startPlay(0, getURISound("discharged_cast"));
                    }else swNotific(2, NOTIFY_ID2);
                } else if ((!statusBatteryCharging & fifty & level == 50)) {
                    Log.d("test", "50");
                    swNotific(5, NOTIFY_ID2);
                }
            }

            // This follows the same pattern as the full repeat. With a level setting of 10 and an
            // interval of 15, reaching 10% while not charging sends START once. Any broadcast
            // above 10%, while charging, or with the interval at 0 sends STOP and clears the flag.
            if (level <= levelrepeatBatteryIsDischargedSettings && !statusBatteryCharging && repeatBatteryIsDischargedSettings != 0 && prefenceMySettings.loadBoolean("repeatBatteryDischar") != true){
                prefenceMySettings.saveBoolean("repeatBatteryDischar", true);
                Alarm alarm = new Alarm();
                alarm.repeatBatteryIsCharged(repeatBatteryIsDischargedSettings, BATTERY_DISCHARGER, START, context);
                Log.d(LOG_TAG_REPEAT, "Вызов повторений о разраде");
            } else if(!(level <= levelrepeatBatteryIsDischargedSettings) || statusBatteryCharging || repeatBatteryIsDischargedSettings == 0){
                prefenceMySettings.saveBoolean("repeatBatteryDischar", false);
                Alarm alarm = new Alarm();
                alarm.repeatBatteryIsCharged(repeatBatteryIsDischargedSettings, BATTERY_DISCHARGER, STOP, context);
                Log.d(LOG_TAG_REPEAT, "Отмена повторений о разраде");
            }


        }
        Log.d(LOG_TAG, "loadBoolean " + prefenceMySettings.loadBoolean("BooleanConnAC"));
        Log.d(LOG_TAG, "acCharge " + acCharge);
        // Включен ли ac
        if(prefenceMySettings.loadBoolean("BooleanConnAC") != acCharge){

            // The stored value makes the AC alert fire only when the AC state flips. Connecting
            // plays index 4 and disconnecting plays index 7, but only while the ac preference is
            // on.
            prefenceMySettings.saveBoolean("BooleanConnAC", acCharge);

            Log.d(LOG_TAG, "ac " + ac);
            if (acCharge && ac == true) {
                time();
                swNotific(4, NOTIFY_ID);
            } else if (!acCharge && ac == true){
                Log.d(LOG_TAG, "Отклочено заряд. устр. " + onAC);
                swNotific(7, NOTIFY_ID);
            }
        }
        //USB
        if(prefenceMySettings.loadBoolean("BooleanConnUSB") != usbCharge){
            // This works like the AC block with indexes 3 and 6. A switch from AC to USB fires
            // both the AC-off and the USB-on alerts on the same broadcast.
            prefenceMySettings.saveBoolean("BooleanConnUSB", usbCharge);

            if (usbCharge & usb == true) {
                time();
                swNotific(3, NOTIFY_ID);
            } else if (!usbCharge & usb == true) {
                offUSB = false;
                swNotific(6, NOTIFY_ID);
            }
        }
    }

    /**
     * When timeNotif is on (the default), this blocks the calling thread for one second. The
     * receiver is registered without a handler, so it runs on the main thread.
     */
    public void time(){
        Boolean timeNotif = sp.getBoolean("timeNotif",true);
        if(timeNotif == true){
            try {
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * status is an index from 0 to 9 into three parallel tables, and idVotes picks the table. -1
     * or 0 selects the first built-in set, 1 the second, and any other value a raw resource named
     * by fileId in the package stored under "package". For example, status 4 with idVotes 1 plays
     * R.raw.acp2.
     */
    public void swNotific(int status, int id) {
        int resId;

        int idVotes = prefenceMySettings.loadInt("idVotes");

        if (idVotes == -1) {
            idVotes = 0;
        }

        //Системные голосов
        if (idVotes == 0) {
            int[] soundId = { R.raw.batterycharge, R.raw.fifteen, R.raw.discharged,
                    R.raw.usbp, R.raw.acp, R.raw.fifty, R.raw.usbo, R.raw.ac,
                    R.raw.eighty, R.raw.thirty};

            resId = soundId[status];

        } else if (idVotes == 1) {
            //Системные голосов
            int[] soundId2 = { R.raw.batterycharge2, R.raw.fifteen2, R.raw.discharged2,
                    R.raw.usbp2, R.raw.acp2, R.raw.fifty2, R.raw.usbo2, R.raw.ac2,
                    R.raw.eighty2, R.raw.thirty2};

            resId = soundId2[status];

        } else {

            //Альтернативные голосов
            String[] fileId = { "batterycharge", "fifteen", "discharged", "usbp",
                    "acp", "fifty", "usbo", "ac", "eighty", "thirty"};

            // The result is 0 when the voice package or the named resource cannot be found.
            resId = getAlterVotes(fileId[status]);

        }
        mSoondsPlayer.startPlay(resId, null);
    }

    private int getAlterVotes(String nameFileVotes){
        int id = 0;

        String packageVotes = prefenceMySettings.loadTextString("package");
        Log.d("TestVotes", "packageVotes: " + packageVotes);
        PackageManager pm = getPackageManager();
        try {
            // getResourcesForApplication loads another installed app's resources, and
            // getIdentifier then looks up the clip by name in its raw folder.
            Resources resources = pm.getResourcesForApplication(packageVotes);
            id = resources.getIdentifier(nameFileVotes,
                    "raw", packageVotes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Returns the current hour from 0 to 23 in the device's default time zone.
     */
    public int mHour() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Builds an ongoing notification that opens MainActivity when tapped. Calling startForeground
     * again with the same id replaces the notification in place, which is how the icon follows the
     * battery level.
     */
    public void mNotific(int res, String cTitle, String cText, int id) {
        CharSequence tickerText = "";
        long when = System.currentTimeMillis();
        final Notification notification = new Notification(res, tickerText, when);

        Intent notificationIntent = new Intent(this, MainActivity.class);

        // Request code 0 and flags 0 make every call resolve to the same PendingIntent for
        // MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.setLatestEventInfo(context, cTitle, cText, contentIntent);

        startForeground(id, notification);
    }

    /**
     * Reads the "myPrefs" file, not the default preferences. A missing key yields a Uri parsed
     * from the literal text "null".
     */
    public Uri getURISound(String key){

        SharedPreferences settings = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        String savedText = settings.getString(key, "null");
        return Uri.parse(savedText);
    }

    /**
     * Called only on a level change while charging, it alternates between storing a start minute
     * and an end minute. For example, reaching 40% at minute 1000 stores charTimeStart 1000,
     * reaching 41% at 1004 stores charTimeEnd 1004 and resets, and reaching 42% stores a new
     * start. BatMet.getTimeCharged runs on every call.
     */
    private void timeToFullCharge(int level, Context context){

            if (chargeTimeStarted == false) {

                // Minutes since the epoch fit comfortably in an int, unlike milliseconds.
                prefenceMySettings.saveInt("charTimeStart", (int) (System
                        .currentTimeMillis() / 1000 / 60));
                chargeTimeStarted = true;
            } else {

                time_end = System.currentTimeMillis();
                prefenceMySettings.saveInt("charTimeEnd", (int) (System
                        .currentTimeMillis() / 1000 / 60));
                chargeTimeStarted = false;
            }

            BatMet batMet = new BatMet(context);
            batMet.getTimeCharged(level);

    }



}
