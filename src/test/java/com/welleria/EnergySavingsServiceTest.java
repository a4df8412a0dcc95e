/*
 * Checks the energy-saving service against Robolectric's Wi-Fi manager and Bluetooth adapter.
 * Creating the service changes the radios only when the matching settings ask for it. Wi-Fi that
 * is on but never connected is turned off after the "WifiE" delay, and the service then stops
 * itself.
 */
package com.welleria;

import static com.welleria.Host.app;
import static com.welleria.Host.settings;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnergySavingsServiceTest {
    private final WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    private final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

    @Test
    public void turnsOffWifiAndBluetoothOnlyWhenSet() {
        wifi.setWifiEnabled(true);
        shadowOf(bluetooth).setEnabled(true);

        Robolectric.buildService(EnergySavingsService.class).create();
        assertTrue(wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());

        // With both switches set, a freshly created service turns both radios off, while the first
        // service, created with the switches unset, left them on.
        settings().edit().putBoolean("wifiOff", true).putBoolean("bluet", true).commit();
        Robolectric.buildService(EnergySavingsService.class).create();
        assertFalse(wifi.isWifiEnabled());
        assertFalse(bluetooth.isEnabled());
    }

    @Test
    public void unconnectedWifiGoesOffAfterWifiEMinutes() throws Exception {
        // A "WifiE" delay of "0" minutes makes the switch-off due at once. The sticky
        // WIFI_STATE_CHANGED broadcast tells the service that Wi-Fi is enabled, and no connection
        // is ever reported.
        settings().edit().putString("WifiE", "0").commit();
        wifi.setWifiEnabled(true);
        app().sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));

        EnergySavingsService service = Robolectric.buildService(EnergySavingsService.class).create().get();
        // This loop only sleeps, up to 200 times 10 ms, and never idles the main looper, so the
        // switch-off has to come from work that runs on its own.
        for (int i = 0; i < 200 && wifi.isWifiEnabled(); i++) {
            Thread.sleep(10);
        }
        assertFalse(wifi.isWifiEnabled());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
