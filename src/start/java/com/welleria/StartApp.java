/*
 * start reads the battery state from system properties and publishes it before any activity
 * exists. It then launches the activity named by the manifest's launcher entry and drains
 * Robolectric's queue of started services through runStartedServices, so the code in each
 * service's onStartCommand actually runs. Once the main looper settles, it reads the screen, the
 * saved switch and the notification manager. The services map keeps one instance per service class
 * across repeated starts.
 */
package com.welleria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the app in its host, Robolectric, as Android does: the battery state from the command
 * line goes out as the sticky ACTION_BATTERY_CHANGED, the launcher intent opens the main screen,
 * and each service that is started runs. Prints the main screen and the notifications and saves
 * target/main-screen.png. Run it as the README says; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Keyed by class name, so a later start of the same service goes to the instance created for
     * the first start, not to a new one.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The defaults are level 57, unplugged and discharging; -Dlevel, -Dplug and -Dcharging
        // override them. Boolean.getBoolean is true only for the text "true", and any plug value
        // other than "ac" or "usb" counts as unplugged.
        int level = Integer.getInteger("level", 57);
        String plug = System.getProperty("plug", "none");
        boolean charging = Boolean.getBoolean("charging");
        // The device plays any sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Because the broadcast is sticky, a receiver registered later for ACTION_BATTERY_CHANGED
        // gets this state at once. Voltage 4000 and temperature 300 are fixed whatever the
        // properties say.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, charging
                        ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plug.equals("ac") ? BatteryManager.BATTERY_PLUGGED_AC
                        : plug.equals("usb") ? BatteryManager.BATTERY_PLUGGED_USB : 0)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4000)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));

        // setup() carries the launched activity through create, start and resume, so its layout is
        // measured before the screenshot.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        // Launching the activity only queues service starts; without this drain, no service code
        // would run.
        runStartedServices(app);

        TextView levelText = main.findViewById(R.id.textLevelBattery);
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper each time,
        // until the level text reads, e.g., "57%". On timeout the loop just ends, and the output
        // shows whatever is on screen.
        for (int i = 0; i < 500 && !levelText.getText().toString().equals(level + "%"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Advancing the simulated clock by a second lets delayed work that was posted after the
        // level update run before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("== Main screen");
        System.out.println("Level: " + levelText.getText());
        ListAdapter rows = ((ListView) main.findViewById(R.id.list_info_battey)).getAdapter();
        // Titles are matched to adapter rows by index, and the array differs with the charging
        // state, so each array must list its rows in the same order as the adapter.
        String[] titles = main.getResources().getStringArray(
                charging ? R.array.titleInfoHome : R.array.titleInfoHome2);
        for (int i = 0; i < rows.getCount(); i++) {
            System.out.println("  " + titles[i] + ": " + rows.getItem(i));
        }
        System.out.println("Switch: " + (new PrefenceMySettings(app).loadBoolean(
                MainActivity.KeySaveOnOff) ? "on" : "off"));
        System.out.println("== Notifications");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("  " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }

        View screen = main.getWindow().getDecorView();
        // The bitmap is sized from the decor view as laid out by setup(); the native graphics mode
        // on the class is what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist under the working directory, or FileOutputStream
        // throws and start fails.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }

    /** Creates each started service once and hands it every start, as Android does. */
    private void runStartedServices(Application app) throws Exception {
        Intent intent;
        // A service may start other services while handling its start; those join the same queue
        // and are handled by this loop, which reads until the queue is empty. Every start is
        // delivered with flags 0 and start id 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(
                        Class.forName(name).asSubclass(Service.class), intent).create());
            }
            services.get(name).withIntent(intent).startCommand(0, 1);
            // Idling after each start lets the receivers and handlers it posted run before the
            // next start is handed out.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
