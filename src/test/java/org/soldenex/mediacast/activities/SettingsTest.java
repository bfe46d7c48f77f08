/*
 * Robolectric tests of SettingsActivity and what it controls: the sponsor dialog MainActivity
 * shows at a given open count, billing for remove_ads, the pages each preference opens, the
 * video-length filter, the language, and the excluded-folders screen with its picker. Preferences
 * are clicked through the ListView adapter by key, and started intents are read from the shadow
 * activity. Results from settings, the picker and ExcludedFoldersActivity are passed back by hand
 * with receiveResult, which is how the tests see MainActivity's list change.
 */
package org.soldenex.mediacast.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.filter.FileSelectionFilter;
import app.media.FolderStore;
import app.media.RemoteConfig;
import backend.BackendServer;
import org.soldenex.mediacast.Host;
import org.soldenex.mediacast.R;
import org.soldenex.mediacast.filepicker.MyPickerActivity;
import z1.c_2;
import z1.h_2;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Storage is granted for every test so MainActivity doesn't stop on its storage rationale.
        Host.grantStorage();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(SettingsActivity settings, String key) {
        // Finds the preference by key among the adapter's items and clicks its position; a key
        // that isn't listed fails the test with the key as its message.
        idle();
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(key);
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static boolean purchaseFlowRan() {
        // Whether the purchase flow ran is judged by its logging: any entry under the
        // BillingClient tag counts.
        return !ShadowLog.getLogsForTag("BillingClient").isEmpty();
    }

    @Test
    public void sponsorDialogOnSixthOpenLeadsToCancelledPurchase() throws Exception {
        Host.fillMediaStore(tmp.newFolder());
        // The counter starts at 5, so this setup is the sixth open and shows the sponsor dialog;
        // its positive button starts an intent with buy_pro set.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("MainActivityOpenCounter", 5).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog sponsor = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.pro_version_available_sponsor_title), shadowOf(sponsor).getTitle().toString());
        sponsor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent buy = next(main);
        assertTrue(buy.getBooleanExtra("buy_pro", false));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, buy).setup().get();
        idle();
        // The purchase doesn't start on the first idle but does within a second. It ends without a
        // grant, so the app stays unpaid and remove_ads stays enabled with its normal title.
        assertFalse(purchaseFlowRan());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(purchaseFlowRan());
        assertFalse(FolderStore.isPro(app));
        Preference removeAds = settings.findPreference("remove_ads");
        assertTrue(removeAds.isEnabled());
        assertEquals(app.getString(R.string.remove_ads), removeAds.getTitle().toString());

        // At a counter of 11 no new sponsor dialog appears, so the latest one is still the first.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("MainActivityOpenCounter", 11).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(sponsor, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void settingsOpenTheirPagesAndRemoveAdsStaysUnpaid() {
        RemoteConfig.setStringPref("privacy_policy_url", "http://127.0.0.1:9/privacy", app);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, "view_privacy_policy");
        // The stored privacy URL is opened with ".php" appended.
        assertEquals("http://127.0.0.1:9/privacy.php", next(settings).getDataString());
        click(settings, "exclude_scan_dummy_pref");
        assertEquals(ExcludedFoldersActivity.class.getName(), next(settings).getComponent().getClassName());
        click(settings, "rate_app");
        assertEquals("market://details?id=" + app.getPackageName(), next(settings).getDataString());
        click(settings, "contact_us");
        // Contact goes through a chooser wrapping a SENDTO mailto intent to the app's address.
        Intent mail = next(settings).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + app.getString(R.string.our_email), mail.getDataString());
        click(settings, "visit_website");
        Intent web = next(settings);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(app.getString(R.string.my_website), web.getDataString());

        click(settings, "remove_ads");
        assertTrue(purchaseFlowRan());
        assertFalse(FolderStore.isPro(app));
    }

    @Test
    public void lengthFilterAndLanguageChosenInSettings() throws Exception {
        File media = tmp.newFolder();
        Host.writeVideo(media, "Short.mp4", 20000);
        Host.writeVideo(media, "Long.mp4", 90000);
        Host.fillMediaStore(media);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both videos are listed before any filter is chosen.
        assertEquals(2, BrowseTest.titles(main).size());

        shadowOf(main).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open.intent).setup().get();
        click(settings, "hide_videos_by_length");
        // Item 2 of the length choices is summarised as "Shorter than 1 minute"; item 1 of the
        // languages is French, which is also saved.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        assertEquals("Shorter than 1 minute", settings.findPreference("hide_videos_by_length").getSummary().toString());
        click(settings, "language_preference");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("French", settings.findPreference("language_preference").getSummary().toString());
        assertEquals("French", FolderStore.getLanguage(app));

        // Passing the settings result back to MainActivity applies the filter, after which only
        // Long is listed.
        shadowOf(main).receiveResult(open.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(Arrays.asList("Long"), BrowseTest.titles(main));
    }

    @Test
    public void grantedPurchaseFoundAtLaunchMakesPro() throws Exception {
        BackendServer backend = Host.startBackend(tmp.newFolder());
        Host.fillMediaStore(tmp.newFolder());
        // The purchase is granted before launch so the splash finds it. Afterwards the app is pro,
        // purchase.f() is true and remove_ads is disabled. The backend is needed only for that
        // launch.
        h_2 purchase = new h_2(Arrays.asList("remove_ads"), 1, "token-1", false);
        c_2.grantPurchaseForTest(app, purchase);
        LaunchTest.launch();
        backend.stop();
        assertTrue(FolderStore.isPro(app));
        assertTrue(purchase.f());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(settings.findPreference("remove_ads").isEnabled());
    }

    @Test
    public void excludedFolderPickedAndRemoved() throws Exception {
        // A name made unique with nanoTime keeps folders from other runs out of this one; .thumbs
        // is created to check that it is left out of the picker's list.
        File storage = new File(Environment.getExternalStorageDirectory(), "Media-" + System.nanoTime());
        Host.writeVideo(new File(storage, "Movies"), "Keep.mp4", 5000);
        Host.writeVideo(new File(storage, "Clips"), "Skip.mp4", 5000);
        new File(storage, ".thumbs").mkdirs();
        Host.fillMediaStore(storage);
        ExcludedFoldersActivity excluded = Robolectric.buildActivity(ExcludedFoldersActivity.class).setup().get();
        excluded.findViewById(R.id.btnAddExcludedFolder).performClick();
        Intent pick = shadowOf(excluded).getNextStartedActivityForResult().intent;

        MyPickerActivity picker = Robolectric.buildActivity(MyPickerActivity.class, pick).setup().get();
        assertTrue(picker.getFragmentManager().getFragments().get(0) instanceof FileSelectionFilter);
        // The picker fragment's root holds the entry list at child 1 and the confirm button at
        // child 2.
        LinearLayout root = (LinearLayout) picker.getFragmentManager().getFragments().get(0).getView();
        ListView entries = (ListView) root.getChildAt(1);
        // Opening the storage folder lists only "..", "Clips/" and "Movies/", so position 1 picks
        // Clips.
        entries.performItemClick(null, items(entries).indexOf(storage.getName() + "/"), 0);
        assertEquals(Arrays.asList("..", "Clips/", "Movies/"), items(entries));
        entries.performItemClick(null, 1, 1);
        ((Button) root.getChildAt(2)).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(excluded).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        String clips = new File(storage, "Clips").getAbsolutePath();
        ListView list = excluded.findViewById(R.id.excludedFoldersList);
        // The excluded list shows the absolute path, and MainActivity no longer lists the video
        // inside it.
        assertEquals(Arrays.asList(clips), items(list));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("Keep"), BrowseTest.titles(main));

        // Tapping the entry removes it both from the list and from the stored excluded paths.
        list.performItemClick(null, 0, 0);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, FolderStore.getExcludedPaths(app).length);
    }

    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        // String.valueOf lets the comparison work whatever type the adapter's items have.
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(String.valueOf(list.getAdapter().getItem(i)));
        return items;
    }
}
