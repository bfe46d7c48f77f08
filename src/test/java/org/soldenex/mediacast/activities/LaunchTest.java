/*
 * Robolectric tests of start-up. SplashActivity fetches the remote config, asks for storage,
 * checks the network and forwards to PolicyActivity or MainActivity. MainActivity repeats the
 * storage check and logs in again once the last login is old enough. Each test runs against a
 * local backend and an empty media folder and reads dialogs through ShadowDialog. Storage grants,
 * stored prefs and network state are set before the activity is built, because the activities read
 * them during setup. Other tests reuse the launch helper.
 */
package org.soldenex.mediacast.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.media.FolderStore;
import app.media.RemoteConfig;
import backend.BackendServer;
import org.soldenex.mediacast.Host;
import org.soldenex.mediacast.R;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend(tmp.newFolder());
        Host.fillMediaStore(tmp.newFolder());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Splash moves on asynchronously, so this waits until it has started an activity and then
     * takes that intent off the queue; later checks therefore see only newer starts.
     */
    static Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Idles first so a dialog posted to the main looper is shown, then checks the latest dialog is
     * showing the given message text.
     */
    static void dialog(String message) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
    }

    static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchFetchesConfigThenAsksForStorage() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The config is fetched before any dialog appears: by the time the storage dialog exists,
        // the request is logged and the endpoint is stored as the backend's /xml-rpc URL.
        assertTrue(backend.requests().contains("GET /config.json"));
        assertEquals(backend.baseUrl() + "/xml-rpc", RemoteConfig.getStringPref("opensubs_endpoint", app));
        dialog(app.getString(R.string.intro_allow_storage_msg));
        // The storage dialog can't be dismissed; only its buttons move on.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(135, shadowOf(splash).getLastRequestedPermission().requestCode);
        // Splash uses request code 135. Empty arrays stand for an interrupted request and bring
        // back the same rationale, while an explicit denial switches to the go-to-settings
        // message.
        splash.onRequestPermissionsResult(135, new String[0], new int[0]); // request interrupted: ask again
        dialog(app.getString(R.string.intro_allow_storage_msg));

        splash.onRequestPermissionsResult(135, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        dialog(app.getString(R.string.enable_storage_from_settings_msg));
        press(DialogInterface.BUTTON_POSITIVE);
        // Positive on that message opens the app's details page in system settings and finishes
        // the splash.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noNetworkShowsDialogAndRetryContinues() {
        Host.grantStorage();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes splash show the no-connection dialog without fetching the
        // config. Once a connected Wi-Fi network is set, the positive button retries, and since
        // the policy isn't accepted yet it leads to PolicyActivity.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        dialog(app.getString(R.string.internet_connection_not_available));
        assertFalse(backend.requests().contains("GET /config.json"));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        press(DialogInterface.BUTTON_POSITIVE);
        Host.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(PolicyActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void configFailureStopsOnlyWithoutStoredEndpoint() {
        Host.grantStorage();
        // The config URL points at a path the backend doesn't serve, so the fetch fails; with no
        // stored endpoint the no-connection dialog appears. Once an endpoint is stored, the failed
        // fetch no longer stops the launch, which reaches MainActivity.
        System.setProperty("mediacast.config.url", backend.baseUrl() + "/missing.json");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        dialog(app.getString(R.string.internet_connection_not_available));

        RemoteConfig.setStringPref("opensubs_endpoint", backend.baseUrl() + "/xml-rpc", app);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void policyAcceptedOnceOpensMain() {
        Host.grantStorage();
        Intent next = launch();
        assertEquals(PolicyActivity.class.getName(), next.getComponent().getClassName());
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, next).setup().get();
        WebView page = policy.findViewById(R.id.policyWebView);
        // The policy page is loaded from the backend's /privacy URL.
        assertEquals(backend.baseUrl() + "/privacy", shadowOf(page).getLastLoadedUrl());

        policy.findViewById(R.id.btnAcceptPolicy).performClick();
        // Accepting stores policy_accepted and opens MainActivity, and the next launch skips the
        // policy screen.
        assertTrue(RemoteConfig.getBooleanPref("policy_accepted", app));
        assertEquals(MainActivity.class.getName(), shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void reloginOnlyAfterTenMinutes() {
        Host.grantStorage();
        RemoteConfig.setStringPref("opensubs_endpoint", backend.baseUrl() + "/xml-rpc", app);
        RemoteConfig.setStringPref("opensubs_useragent", "MediaCast v1", app);
        FolderStore.setLoggedIn(app, true);
        // 590000 ms is 9 min 50 s, under ten minutes, so setup shows no login progress dialog.
        // 610000 ms (10 min 10 s), set before pause/resume, makes the resume log in again; that
        // posts to /xml-rpc and moves the last login time past the old value.
        FolderStore.setLastLoginTime(app, System.currentTimeMillis() - 590000);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        long old = System.currentTimeMillis() - 610000;
        FolderStore.setLastLoginTime(app, old);
        main.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Host.waitFor(() -> FolderStore.getLastLoginTime(app) > old && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(backend.requests().contains("POST /xml-rpc"));
    }

    @Test
    public void storageRationaleAsksAgainOrCloses() {
        // Storage is not granted in this test, so MainActivity asks for it itself, using request
        // code 101.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        dialog(app.getString(R.string.intro_allow_storage_msg));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(101, shadowOf(c.get()).getLastRequestedPermission().requestCode);
        c.get().onRequestPermissionsResult(101, new String[0], new int[0]); // request interrupted: ask again
        dialog(app.getString(R.string.intro_allow_storage_msg));
        Host.grantStorage();
        // Once storage is granted, the positive button has nothing left to request and the dialog
        // closes. Revoking it and resuming brings the rationale back, and its negative button
        // finishes the activity.
        press(DialogInterface.BUTTON_POSITIVE); // already granted: nothing more to ask
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(app).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        c.pause().resume();
        dialog(app.getString(R.string.intro_allow_storage_msg));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(c.get().isFinishing());
    }
}
