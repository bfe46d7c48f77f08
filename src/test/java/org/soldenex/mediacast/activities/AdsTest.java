/*
 * Checks that interstitial and banner ads follow the intervals in the backend config. Each kind of
 * event counts on its own interval: after the splash, a tab switch, a cast session end and opening
 * the expanded controller. The pro flag keeps every ad from showing even when every interval is 0.
 * An interval of -1, 0 or n shows never, on every event, or on every nth event. setUp gives each
 * test a fresh backend and media store, sets the policy_accepted preference and resets
 * InterstitialAd's shown counter.
 */
package org.soldenex.mediacast.activities;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ads.manager.AdPreferences;
import ads.manager.InterstitialAdManager;
import app.media.FolderStore;
import app.media.RemoteConfig;
import backend.BackendServer;
import org.soldenex.mediacast.Host;
import org.soldenex.mediacast.R;
import org.soldenex.mediacast.cast.ExpandedControlsActivity;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend(tmp.newFolder());
        Host.fillMediaStore(tmp.newFolder());
        Host.grantStorage();
        RemoteConfig.setBooleanPref("policy_accepted", true, app);
        // The shown count is static and shared across tests, so it is reset to give each test a
        // start from zero.
        InterstitialAd.resetShownCount();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private MainActivity launchMain() {
        // setup() runs the full create-to-resume path, so the after-splash interstitial has
        // already been counted when this returns.
        return Robolectric.buildActivity(MainActivity.class, LaunchTest.launch()).setup().get();
    }

    /** Tab switches, then two cast sessions ended, then the expanded controller opened. */
    private void events(MainActivity main, int[] shownAfterEach) {
        // i walks through shownAfterEach: three tab clicks, then two session ends, then one
        // controller opening, so the array must hold six counts.
        int i = 0;
        for (int tab : new int[] {R.id.nav_audio, R.id.nav_image, R.id.nav_video}) {
            main.findViewById(tab).performClick();
            assertEquals(shownAfterEach[i++], InterstitialAd.getShownCount());
        }
        SessionManager sessions = CastContext.getSharedInstance(main).getSessionManager();
        for (int n = 0; n < 2; n++) {
            // A session is started before each end, so there is a current session to end each
            // time.
            sessions.startSession();
            sessions.endCurrentSession(true);
            assertEquals(shownAfterEach[i++], InterstitialAd.getShownCount());
        }
        Robolectric.buildActivity(ExpandedControlsActivity.class).setup();
        assertEquals(shownAfterEach[i], InterstitialAd.getShownCount());
    }

    @Test
    public void eachEventFollowsItsOwnInterval() {
        backend.config().put("after_splash_ad", 1);
        backend.config().put("switch_tab_ad", 3);
        backend.config().put("cast_disconnected_ad", 2);
        backend.config().put("expanded_controller_ad", 0);
        MainActivity main = launchMain();
        AdView banner = main.findViewById(R.id.adView);
        assertTrue(banner.isLoaded());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bannerWrapper).getVisibility());
        assertEquals(1, InterstitialAd.getShownCount());
        // The splash already showed 1. Tab interval 3 shows on the third click (1, 1, 2), cast
        // interval 2 shows on the second end (2, 3), and interval 0 for the controller always
        // shows (4).
        events(main, new int[] {1, 1, 2, 2, 3, 4});
        // The changed config applies to a new launch, where a banner interval of -1 hides the
        // wrapper.
        backend.config().put("banner_main_activity", -1);
        assertEquals(View.GONE, launchMain().findViewById(R.id.bannerWrapper).getVisibility());
    }

    @Test
    public void noAdsWhenPro() {
        // Every interval is set to 0, meaning always show, so the zero counts below come from the
        // pro flag alone.
        for (String key : new String[] {"after_splash_ad", "switch_tab_ad", "cast_disconnected_ad", "expanded_controller_ad"}) {
            backend.config().put(key, 0);
        }
        FolderStore.setPro(app, true);
        MainActivity main = launchMain();
        AdView banner = main.findViewById(R.id.adView);
        assertFalse(banner.isLoaded());
        assertEquals(View.GONE, banner.getVisibility());
        events(main, new int[] {0, 0, 0, 0, 0, 0});
    }

    @Test
    public void intervalMeansNeverAlwaysOrEveryNth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The manager is driven directly with a plain activity, so no main screen or config fetch
        // is involved.
        InterstitialAdManager ads = new InterstitialAdManager(activity, null);
        // Over seven events from a count of zero: -1 shows none, 0 shows all seven, and 3 shows on
        // the third and sixth events, giving two.
        int[][] intervalAndShown = {{-1, 0}, {0, 7}, {3, 2}};
        for (int[] c : intervalAndShown) {
            AdPreferences.setSwitchTabAd(activity, c[0]);
            AdPreferences.setSwitchTabAdCount(activity, 0);
            InterstitialAd.resetShownCount();
            for (int n = 0; n < 7; n++) ads.onSwitchTabEvent(activity);
            assertEquals("interval " + c[0], c[1], InterstitialAd.getShownCount());
        }
    }
}
