/*
 * Drives MainActivity through Robolectric, with battery states sent by Host as sticky broadcasts.
 * launch builds the activity from a launcher intent and waits until the level text matches the
 * broadcast level, so each assertion runs after the battery receiver has filled the screen. rows
 * reads the info list back as "title: value" strings through the adapter. Saved values go through
 * PrefenceMySettings, and user settings through the default shared preferences.
 */
package com.welleria;

import static com.welleria.Host.AC;
import static com.welleria.Host.CHARGING;
import static com.welleria.Host.DISCHARGING;
import static com.welleria.Host.app;
import static com.welleria.Host.battery;
import static com.welleria.Host.saved;
import static com.welleria.Host.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.mail.android.mytarget.ads.MyTargetView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The level text is the signal that the battery receiver has run; waiting on it keeps a test
     * from reading rows that hold only their initial text. Level 0 is assumed if the intent
     * carries none.
     */
    private MainActivity launch(Intent battery) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Host.awaitText(activity.findViewById(R.id.textLevelBattery),
                battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) + "%");
        return activity;
    }

    private static List<String> rows(MainActivity activity) {
        ListView list = activity.findViewById(R.id.list_info_battey);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh through getView with no recycled view, and the two text
            // views ListMyAdapter fills are joined as "header: value".
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + ": "
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        return rows;
    }

    private static long minutesNow() {
        // Whole minutes since the epoch, the unit in which the test saves
        // "TimeOnOfChargedBattery".
        return System.currentTimeMillis() / 60000;
    }

    @Test
    public void mainScreenShowsLevelPictureAndNotChargingRows() throws Exception {
        // With no active network the screen treats the device as offline, so no banner is added to
        // mainLayout, as the last assertion checks.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = launch(battery(57, DISCHARGING, 0));

        assertEquals("57%", ((TextView) activity.findViewById(R.id.textLevelBattery)).getText().toString());
        ImageView picture = activity.findViewById(R.id.imageView);
        // The picture for 57 % is img_bat64, and for 70 % it is img_bat72 in a later test, so
        // different levels share pictures.
        assertEquals(R.drawable.img_bat64, shadowOf(picture.getDrawable()).getCreatedFromResId());
        // Discharging shows five rows with the time to empty first. With no saved times, both
        // estimates show the collecting-data text, and a broadcast without technology or
        // temperature extras gives "неизвестно" and 0.0°C.
        assertEquals(Arrays.asList("До разрядки: Сбор данных…", "Состояние: Не заряжается",
                "После полной зарядки: Сбор данных…", "Технология: неизвестно", "Температура: 0.0°C"),
                rows(activity));
        // Dark theme by default; offline, so no banner.
        View top = activity.findViewById(R.id.layout1);
        assertEquals(Color.parseColor("#444c59"), ((ColorDrawable) top.getBackground()).getColor());
        assertEquals(0, ((RelativeLayout) activity.findViewById(R.id.mainLayout)).getChildCount());
    }

    @Test
    public void destroyedScreenUnregistersItsBatteryReceiver() throws Exception {
        battery(50, DISCHARGING, 0);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Host.awaitText(screen.get().findViewById(R.id.textLevelBattery), "50%");

        screen.pause().stop().destroy();
        assertTrue(shadowOf(app()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getBroadcastReceiver().getClass().getEnclosingClass() == MainActivity.class));
    }

    @Test
    public void chargingRowsShowSavedTimesInLightTheme() throws Exception {
        // The light theme leaves layout1 without a background, as checked below.
        settings().edit().putBoolean("DarkTheme", false).commit();
        saved().saveTextString("timeString", "2ч. 5мин.");
        // A full charge 75 minutes ago is shown as "1ч. 15мин.": 75 / 60 = 1 hour and 75 % 60 = 15
        // minutes.
        saved().saveLong("TimeOnOfChargedBattery", minutesNow() - 75);
        Intent state = battery(70, CHARGING, AC);
        // putExtra changes the same intent that battery already sent, so this sticky broadcast
        // replaces the state with technology and temperature added; 312 tenths of a degree shows
        // as 31.2°C.
        app().sendStickyBroadcast(state.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        MainActivity activity = launch(state);

        // While charging, the state row comes first, followed by the saved "timeString" as the
        // time to full charge.
        assertEquals(Arrays.asList("Состояние: Заряжается", "До полной зарядки: 2ч. 5мин.",
                "После полной зарядки: 1ч. 15мин.", "Технология: Li-ion", "Температура: 31.2°C"),
                rows(activity));
        assertNull(activity.findViewById(R.id.layout1).getBackground());
        assertEquals(R.drawable.img_bat72, shadowOf(((ImageView) activity.findViewById(R.id.imageView))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void timeSinceFullChargeInEachRange() throws Exception {
        MainActivity activity = launch(battery(40, DISCHARGING, 0));
        // Each gap falls in a different wording: 0 minutes reads "less than a minute", 45 stays in
        // minutes, and 1500 minutes is one day (1440) plus 60 minutes, shown as "1д.1ч. 0мин.".
        long[] minutesAgo = {0, 45, 1500};
        String[] shown = {"меньше минуты", "45мин.", "1д.1ч. 0мин."};
        for (int i = 0; i < minutesAgo.length; i++) {
            saved().saveLong("TimeOnOfChargedBattery", minutesNow() - minutesAgo[i]);
            // Each saved minute is checked after a fresh battery broadcast, which recomputes the
            // third row on the already open screen.
            battery(40, DISCHARGING, 0);
            assertEquals("После полной зарядки: " + shown[i], rows(activity).get(2));
        }
    }

    @Test
    public void onOffButtonFlipsSwitchBackgroundAndServices() throws Exception {
        MainActivity activity = launch(battery(50, DISCHARGING, 0));
        while (shadowOf(app()).getNextStartedService() != null) ;
        View button = activity.findViewById(R.id.onOff);

        button.performClick();
        assertFalse(saved().loadBoolean(MainActivity.KeySaveOnOff));
        assertEquals(R.drawable.button_off, shadowOf(button.getBackground()).getCreatedFromResId());
        // Switching off stops MyBatteryService before OnServiceStart; switching on starts them in
        // the reverse order, and both queues are read oldest first.
        assertEquals(MyBatteryService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(OnServiceStart.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        button.performClick();
        assertTrue(saved().loadBoolean(MainActivity.KeySaveOnOff));
        assertEquals(R.drawable.button_on, shadowOf(button.getBackground()).getCreatedFromResId());
        assertEquals(OnServiceStart.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals(MyBatteryService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void firstLaunchForcesSwitchOnAndOpensOneStartOnce() throws Exception {
        // The first launch opens OneStart and saves both the switch and "hasVisited" as true.
        MainActivity first = launch(battery(50, DISCHARGING, 0));
        assertEquals(OneStart.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(saved().loadBoolean(MainActivity.KeySaveOnOff));
        assertTrue(saved().loadBoolean("hasVisited"));

        // Once "hasVisited" is saved, a switch saved as off stays off on the next launch, and no
        // welcome screen opens.
        saved().saveBoolean(MainActivity.KeySaveOnOff, false);
        MainActivity second = launch(battery(50, DISCHARGING, 0));
        assertNull(shadowOf(second).getNextStartedActivity());
        assertFalse(saved().loadBoolean(MainActivity.KeySaveOnOff));
    }

    @Test
    public void optionsMenuOpensSettingsAndLinks() throws Exception {
        MainActivity activity = launch(battery(50, DISCHARGING, 0));
        // Drops the OneStart start from the first launch, so each later getNextStartedActivity
        // returns what a menu item opened.
        shadowOf(activity).getNextStartedActivity();

        assertTrue(shadowOf(activity).clickMenuItem(R.id.energy_settings));
        assertEquals(EnergyPrefs.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_settings));
        assertEquals(Prefs.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.instal_uc_brauser));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("/ucbrowser/en/v2/", browser.getData().getPath());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.review));
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertEquals("com.welleria", review.getData().getQueryParameter("id"));
    }

    @Test
    public void onlineStartAddsBannerAndSendsHomeHit() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network makes the screen add a MyTargetView as the first child of
        // mainLayout and log a tracker hit whose parameters include "&cd=Home".
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity activity = launch(battery(50, DISCHARGING, 0));

        RelativeLayout banner = activity.findViewById(R.id.mainLayout);
        assertTrue(banner.getChildAt(0) instanceof MyTargetView);
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("&cd=Home"));
    }

    @Test
    public void warningDialogShowsMessageAndClosesOnOk() throws Exception {
        MainActivity activity = launch(battery(50, DISCHARGING, 0));
        activity.showDialog(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        assertTrue(dialog.isShowing());
        assertEquals("Внимание!", shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.message), shadowOf(dialog).getMessage().toString());
        // The looper is idled so the effects of the click run before the dialog's state is
        // checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backEndsTheProcess() throws Exception {
        MainActivity activity = launch(battery(50, DISCHARGING, 0));
        // System.exit must not end the test JVM: a security manager turns it into an exception.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onBackPressed();
            fail("the process did not end");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Removing the manager in finally keeps it from reaching the tests that run after this
            // one.
            System.setSecurityManager(null);
        }
    }
}
