/*
 * Checks casting from the main screen to a simulated receiver. A test connects through the media
 * route button, taps a grid item, answers the choose_subs_dialog fragment, and then checks the
 * media info the receiver loads. The content id points at a local server whose port comes from
 * that id, and the tests fetch the video bytes and the converted subtitles through those
 * addresses. They also check what a session end does: it closes the port, empties the backend's
 * uploaded ids, raises the cast-disconnected ad count and brings back the intro overlay. Servers
 * and the session are static, so tearDown clears them.
 */
package org.soldenex.mediacast.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;
import androidx.mediarouter.app.MediaRouteActionProvider;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.soldenex.mediacast.Host;
import org.soldenex.mediacast.R;
import org.soldenex.mediacast.cast.ExpandedControlsActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import ads.manager.AdPreferences;
import backend.BackendServer;
import model.MediaItem;
import subtitles.MovieHasher;

@RunWith(RobolectricTestRunner.class)
public class CastTest {

    /**
     * A one-cue SubRip text; the tests expect it back as WebVTT, with a header and a dot before
     * the milliseconds.
     */
    private static final String SRT = "1\n00:00:01,000 --> 00:00:02,000\nHello\n";
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private File catalog;
    private File video;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        File work = Files.createTempDirectory("cast").toFile();
        catalog = new File(work, "catalog");
        backend = Host.startBackend(catalog);
        Host.fetchConfig();
        File media = new File(work, "media");
        video = Host.writeVideo(media, "Holiday.mp4", 95000);
        Host.writePicture(media, "Beach.jpg");
        Host.fillMediaStore(media);
        Host.grantStorage();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Advancing the clock by 100 ms lets delayed work posted at launch run before a test
        // begins.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @After
    public void tearDown() {
        MainActivity.stopLocalServers();
        // The servers and the cast session live in static fields, so they are cleared here or the
        // next test would inherit them.
        MainActivity.currentCastSession = null;
        backend.stop();
    }

    @Test
    public void castsLocalFileWithChosenSubtitles() throws Exception {
        // The regex check below fails if the address is written with the locale's own digits.
        Locale.setDefault(new Locale("ar")); // the file's address keeps ASCII digits
        MediaInfo info = castWithSubtitles();
        assertTrue(info.getContentId(), info.getContentId().matches("http://[0-9.:]+"));
        // Three catalog files were added, and two tracks arrive, both English; the French file is
        // not among them.
        assertEquals(2, info.getMediaTracks().size());
        Set<String> ids = new HashSet<>();
        String folder = backend.baseUrl() + "/subs/";
        for (MediaTrack track : info.getMediaTracks()) {
            assertEquals("English", track.getLanguage());
            String url = track.getContentId();
            assertTrue(url, url.startsWith(folder) && url.endsWith(".vtt"));
            // Each track URL is the folder, then the id, then .vtt, so stripping the prefix and
            // the four-character suffix leaves the id the backend recorded as uploaded.
            ids.add(url.substring(folder.length(), url.length() - 4));
            assertTrue(new String(fetch(url), "UTF-8").startsWith("WEBVTT\n\n1\n00:00:01.000 --> 00:00:02.000\nHello"));
        }
        assertEquals(backend.uploadedIds(), ids);
        // For each uploaded id, a .srt file with that name must exist in the app's cache
        // directory.
        for (String id : ids) assertTrue(new File(app.getCacheDir(), id + ".srt").isFile());
        assertEquals(ExpandedControlsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Fetching the local server's root returns the video file byte for byte.
        assertArrayEquals(Files.readAllBytes(video.toPath()), fetch("http://127.0.0.1:" + port(info)));
    }

    @Test
    public void castsWithoutSubtitles() throws Exception {
        // Holiday has a catalog subtitle, so tapping it can open the dialog. The test then takes
        // each path that should still cast with no tracks: declining the dialog, cancelling it,
        // and the backend being down.
        Host.addSubtitle(catalog, MovieHasher.computeHash(video, app), "English", "Holiday.srt", SRT);
        connect();
        main.findViewById(R.id.nav_image).performClick();
        tap("Beach");
        MediaInfo picture = awaitLoad();
        assertEquals("image/*", picture.getContentType());
        assertTrue(picture.getMediaTracks().isEmpty());
        // Casting a picture opens no expanded controller, unlike the video below.
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.nav_video).performClick();
        tap("Holiday");
        subsDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(awaitLoad().getMediaTracks().isEmpty());
        assertNotNull(shadowOf(main).getNextStartedActivity());

        tap("Holiday");
        subsDialog().cancel();
        assertTrue(awaitLoad().getMediaTracks().isEmpty());

        // With the backend stopped the subtitle lookup cannot answer, and the video is still cast
        // without tracks and without waiting for the dialog.
        backend.stop();
        tap("Holiday");
        assertTrue(awaitLoad().getMediaTracks().isEmpty());
        assertTrue(backend.uploadedIds().isEmpty());
    }

    @Test
    public void sessionEndStopsServersCountsAdAndDeletesSubtitles() throws Exception {
        int port = port(castWithSubtitles());
        // The count is read just before the session ends, so the check does not depend on earlier
        // events.
        int count = AdPreferences.getCastDisconnectedAdCount(app);
        CastContext.getSharedInstance(app).getSessionManager().endCurrentSession(true);
        // Waiting until the backend holds no uploaded ids shows that the session end removed the
        // subtitles before the count and the port are checked.
        Host.waitFor(() -> backend.uploadedIds().isEmpty());
        assertEquals(count + 1, AdPreferences.getCastDisconnectedAdCount(app));
        assertRefused(port);
    }

    @Test
    public void expandedControllerSessionEndStopsServers() throws Exception {
        connect();
        main.findViewById(R.id.nav_image).performClick();
        tap("Beach");
        int port = port(awaitLoad());
        // The main screen is paused, so the session end is observed with the expanded controller
        // in front.
        controller.pause();
        Robolectric.buildActivity(ExpandedControlsActivity.class).setup();
        int count = AdPreferences.getCastDisconnectedAdCount(app);
        CastContext.getSharedInstance(app).getSessionManager().endCurrentSession(true);
        assertRefused(port);
        assertEquals(count + 1, AdPreferences.getCastDisconnectedAdCount(app));
    }

    @Test
    public void introOverlayPointsAtCastButtonUntilDismissed() {
        // The overlay is found by its text. A click dismisses it, it stays hidden while connected,
        // and it shows again 100 ms after the session ends.
        String text = main.getString(R.string.introduction_overlay_text);
        View overlay = find(main.getWindow().getDecorView(), text);
        assertNotNull(overlay);
        overlay.performClick();
        assertNull(find(main.getWindow().getDecorView(), text));
        connect();
        assertNull(find(main.getWindow().getDecorView(), text));
        CastContext.getSharedInstance(app).getSessionManager().endCurrentSession(true);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull(find(main.getWindow().getDecorView(), text));
    }

    private MediaInfo castWithSubtitles() throws Exception {
        // The catalog is keyed by the file's movie hash, so the app's lookup for this video finds
        // all three files.
        String hash = MovieHasher.computeHash(video, app);
        Host.addSubtitle(catalog, hash, "English", "Holiday.en.srt", SRT);
        Host.addSubtitle(catalog, hash, "French", "Holiday.fr.srt", SRT);
        Host.addSubtitle(catalog, hash, "English", "Holiday.en2.srt", SRT);
        connect();
        tap("Holiday");
        subsDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return awaitLoad();
    }

    private void connect() {
        // The cast button's default action opens the route chooser. Clicking its first item
        // connects, and the wait ends once MainActivity records the session.
        MediaRouteActionProvider provider = (MediaRouteActionProvider) ((Toolbar) main.findViewById(R.id.toolbar))
                .getMenu().findItem(R.id.media_route_menu_item).getActionProvider();
        assertTrue(provider.onPerformDefaultAction());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Host.waitFor(() -> MainActivity.currentCastSession != null);
    }

    private void tap(String title) {
        // Servers from an earlier tap are stopped and mediaServer is cleared, so awaitLoad can
        // tell when the new server is set.
        MainActivity.stopLocalServers();
        MainActivity.mediaServer = null;
        GridView grid = main.findViewById(R.id.listView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((MediaItem) grid.getAdapter().getItem(i)).getTitle().equals(title)) {
                // Every row whose title matches is clicked, through a fresh view from the adapter
                // rather than a child of the grid.
                grid.getAdapter().getView(i, null, grid).performClick();
            }
        }
    }

    private AlertDialog subsDialog() {
        // The dialog exists only as a fragment added once the subtitle lookup answers, so its
        // presence is polled.
        Host.waitFor(() -> main.getFragmentManager().findFragmentByTag("choose_subs_dialog") != null);
        DialogFragment fragment = (DialogFragment) main.getFragmentManager().findFragmentByTag("choose_subs_dialog");
        return (AlertDialog) fragment.getDialog();
    }

    /** Waits until the local servers start, then for the 3 s after which the media is loaded on the receiver. */
    private MediaInfo awaitLoad() {
        // Comparing by identity before and after the 3 s pins the delay: a load that comes
        // earlier, or never, fails one of the two assertions.
        MediaInfo before = MainActivity.currentCastSession.getRemoteMediaClient().getMediaInfo();
        Host.waitFor(() -> MainActivity.mediaServer != null);
        assertSame(before, MainActivity.currentCastSession.getRemoteMediaClient().getMediaInfo());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotSame(before, MainActivity.currentCastSession.getRemoteMediaClient().getMediaInfo());
        return MainActivity.currentCastSession.getRemoteMediaClient().getMediaInfo();
    }

    private static int port(MediaInfo info) {
        // The content id is an http URL on the local server, so its port identifies that server.
        return Uri.parse(info.getContentId()).getPort();
    }

    private static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * A refused connection is the pass case; any successful connection fails the test.
     */
    private static void assertRefused(int port) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            fail("port " + port + " still open");
        } catch (ConnectException expected) {
        }
    }

    private static View find(View view, String text) {
        // contentEquals compares against the TextView's CharSequence whatever its type; the first
        // match in depth-first order is returned, or null if there is none.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
