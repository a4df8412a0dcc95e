/*
 * Robolectric tests that build each screen through setup() and check what it writes, shows or
 * starts. The two settings tests compare the whole stored preference map, so creating a screen
 * must write exactly the listed keys with exactly those value types. The voice, welcome and promo
 * tests tap a list row, click a child view or only create the screen, then read back the saved
 * values, whether it is finishing, or the intent it started.
 */
package com.welleria;

import static com.welleria.Host.app;
import static com.welleria.Host.saved;
import static com.welleria.Host.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obreVio.ClickIconRecklamInstall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void settingsHoldEveryPreferenceWithTheCodeDefaults() {
        // setup() takes the activity through create, start and resume, after which the defaults
        // are found in the stored settings.
        Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();

        Map<String, Object> defaults = new HashMap<>();
        for (String key : new String[] {"full", "eighty", "fifty", "thirty", "fifteen", "discharged", "usb", "ac",
                "timeNotif", "status_bat", "NoNotif", "myVolume", "fluentlyVolume", "DarkTheme"}) {
            defaults.put(key, true);
        }
        defaults.put("vibro", false);
        defaults.put("style_bat", "Стиль 2");
        defaults.put("flow", "NOTIFICATION");
        defaults.put("timeSS", "23:00");
        defaults.put("timeDD", "7:00");
        // Whole-map equality: an extra or missing key fails, and so does a type change, such as
        // "DarkTheme" stored as the text "true" instead of the boolean.
        assertEquals(defaults, settings().getAll());

        // The votes entry carries an intent, which must resolve to the ManagerVotes activity.
        Intent voices = prefs.findPreference("votes").getIntent();
        assertEquals(ManagerVotes.class.getName(),
                app().getPackageManager().resolveActivity(voices, 0).activityInfo.name);
    }

    @Test
    public void quietHoursTimeIsChosenAndSavedAsText() {
        Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
        Preference start = prefs.findPreference("timeSS");
        start.performClick(prefs.getPreferenceScreen());
        // The click opens a dialog whose view is a TimePicker, reached through the dialog's
        // shadow.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker picker = (TimePicker) shadowOf(dialog).getView();
        // The picker starts at 23, the hour of the default "23:00".
        assertEquals(23, (int) picker.getCurrentHour());

        picker.setCurrentHour(6);
        picker.setCurrentMinute(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // Hour 6 and minute 5 are saved as "6:05": the minute is padded to two digits and the hour
        // is not, as in the default "7:00".
        assertEquals("6:05", settings().getString("timeSS", null));
    }

    @Test
    public void energySettingsHoldTheirPreferences() {
        Robolectric.buildActivity(EnergyPrefs.class).setup();
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("OnOff", true);
        defaults.put("wifiOff", false);
        defaults.put("bluet", false);
        // WifiE is stored as the text "7", not as a number.
        defaults.put("WifiE", "7");
        assertEquals(defaults, settings().getAll());
    }

    @Test
    public void voiceChoiceListsInstalledVoicesAndSavesTheTap() {
        PackageInfo ivan = new PackageInfo();
        ivan.packageName = "gb.golosIvan";
        // With this one package installed the list counts 3: the two fixed entries, and the
        // installed voice at index 2.
        shadowOf(app().getPackageManager()).installPackage(ivan);
        ManagerVotes votes = Robolectric.buildActivity(ManagerVotes.class).setup().get();
        ListView list = votes.findViewById(R.id.listView);

        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Мужской", list.getAdapter().getItem(0));
        assertEquals("Голос, Иван", list.getAdapter().getItem(2));
        // Tapping index 2 saves that index as idVotes and the package name, then the chooser
        // finishes.
        shadowOf(list).performItemClick(2);
        assertEquals(2, saved().loadInt("idVotes"));
        assertEquals("gb.golosIvan", saved().loadTextString("package"));
        assertTrue(votes.isFinishing());
    }

    @Test
    public void welcomeScreenShowsItsTextAndGoesBack() {
        OneStart welcome = Robolectric.buildActivity(OneStart.class).setup().get();
        // The content frame's first child is the screen's own layout: child 0 holds the text and
        // child 1 is the view whose click finishes the screen.
        ViewGroup content = (ViewGroup) ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);

        assertEquals(welcome.getString(R.string.one_start), ((TextView) content.getChildAt(0)).getText().toString());
        content.getChildAt(1).performClick();
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void promoOpensItsPageInABrowser() {
        Activity promo = Robolectric.buildActivity(ClickIconRecklamInstall.class).setup().get();
        // The browser intent is started during setup alone, with no click.
        Intent page = shadowOf(promo).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://apps.example/promo", page.getDataString());
    }
}
