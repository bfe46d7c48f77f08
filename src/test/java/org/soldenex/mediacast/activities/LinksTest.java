/*
 * Robolectric tests of opening links. They cover the URL dialog behind the fabFromUrl button and
 * VIEW intents handed to MainActivity for a web URL, a media store content URI and a file. A local
 * HttpServer serves a video and an HTML page so the app can learn each link's content type, while
 * the BrowseTest backend answers config and login calls. Links are cast at once when a session
 * exists. Otherwise they go through the not-connected dialog, where the negative button plays on
 * the phone and the positive button picks a device.
 */
package org.soldenex.mediacast.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.soldenex.mediacast.activities.BrowseTest.castMedia;
import static org.soldenex.mediacast.activities.BrowseTest.click;
import static org.soldenex.mediacast.activities.BrowseTest.dialog;
import static org.soldenex.mediacast.activities.BrowseTest.launch;
import static org.soldenex.mediacast.activities.ItemActionsTest.notConnectedShown;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.soldenex.mediacast.Host;
import org.soldenex.mediacast.R;
import org.soldenex.mediacast.cast.ExpandedControlsActivity;

import java.io.File;
import java.time.Duration;

import app.media.FileUtilsTest;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer backend;
    /**
     * Local web server for /clip.mp4 and /page.html; the tests expect the first to be treated as
     * video and the second as text/html.
     */
    private HttpServer web;
    private String base;
    private String clipUrl;

    @Before
    public void setUp() throws Exception {
        backend = BrowseTest.startBackend(tmp);
        web = FileUtilsTest.serve("/clip.mp4 200 video/mp4", "/page.html 200 text/html");
        // The base URL uses the port the server actually bound.
        base = "http://127.0.0.1:" + web.getAddress().getPort();
        clipUrl = base + "/clip.mp4";
        Host.fillMediaStore(tmp.newFolder("media"));
        Host.grantStorage();
    }

    @After
    public void tearDown() {
        // MainActivity's local file servers are static, so they are stopped along with both HTTP
        // servers.
        MainActivity.stopLocalServers();
        web.stop(0);
        backend.stop();
    }

    /**
     * Depth-first search for the first EditText in a view tree. A view that is neither an EditText
     * nor a ViewGroup skips the loop, and null means none was found below it.
     */
    private static EditText input(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = input(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void webLinkDialogChecksPastesLooksUpTheTypeAndCastsAfterConnecting() throws Exception {
        ItemActionsTest.installViewer("org.videolan.vlc", "video/*");
        MainActivity activity = launch(null);
        activity.findViewById(R.id.fabFromUrl).performClick();
        AlertDialog urlDialog = dialog();
        EditText input = input(urlDialog.getWindow().getDecorView());
        input.setText(clipUrl);
        urlDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The type lookup happens over HTTP, so the dialog is waited for. Playing on the phone
        // then starts the installed video viewer for a result, with the link itself as data.
        Host.waitFor(ItemActionsTest::notConnectedShown);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(clipUrl, shadowOf(activity).getNextStartedActivityForResult().intent.getDataString());

        activity.findViewById(R.id.fabFromUrl).performClick();
        urlDialog = dialog();
        input = input(urlDialog.getWindow().getDecorView());
        input.setText("not a link");
        urlDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Text that isn't a URL keeps the dialog open with an error set on the field.
        assertEquals(activity.getString(R.string.url_not_valid), input.getError().toString());

        input.setText(base);
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", "/page.html"));
        // Neutral pastes the clipboard text after what is already typed, so the base plus
        // "/page.html" gives the full page URL.
        urlDialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        String url = base + "/page.html";
        assertEquals(url, input.getText().toString());
        urlDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(ItemActionsTest::notConnectedShown);

        // Positive, then item 0, connects to the first device, after which the page is cast by its
        // URL.
        click(AlertDialog.BUTTON_POSITIVE);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        MediaInfo info = castMedia();
        assertEquals(url, info.getContentId());
        assertEquals(0, info.getMetadata().getMediaType()); // text/html: neither video, audio nor image
    }

    @Test
    public void viewIntentWithAWebLinkIsCastByItsContentType() {
        // With a session already started, the link is cast straight away. Media type 1 follows
        // from the video/mp4 type served for the clip, and the expanded controls are opened.
        CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager().startSession();
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(clipUrl)));
        MediaInfo info = castMedia();
        assertEquals(clipUrl, info.getContentId());
        assertEquals(1, info.getMetadata().getMediaType());
        assertEquals(ExpandedControlsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viewIntentWithABadLinkOrOfflineEndsTheProgress() {
        // For a malformed link the progress dialog is gone within a second. After the active
        // network is set to null, a good link likewise ends with the progress dismissed.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http:bad")));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(clipUrl)));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void viewIntentWithAMediaStoreLinkPlaysItsFile() throws Exception {
        ItemActionsTest.installViewer("org.videolan.vlc", "video/*");
        // The '#' in the name checks that the started intent's data matches Uri.fromFile's
        // encoding exactly. The content URI is resolved through the media store filled just before
        // launch.
        File video = Host.writeVideo(tmp.newFolder("shared"), "Trip #2.mp4", 5000);
        Host.fillMediaStore(video.getParentFile());
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/video/media/1")));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.waitFor(ItemActionsTest::notConnectedShown);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Uri.fromFile(video).toString(), shadowOf(activity).getNextStartedActivityForResult().intent.getDataString());
    }

    @Test
    public void viewIntentWithAFileLogsInThenAsksWhereToPlay() throws Exception {
        File video = Host.writeVideo(tmp.getRoot(), "Trip.mp4", 5000);
        launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(video)));
        // Launch alone sends no login; after a second the login POST has gone out, and then the
        // not-connected dialog asks where to play.
        assertFalse(backend.requests().contains("POST /xml-rpc"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.waitFor(ItemActionsTest::notConnectedShown);
        assertTrue(backend.requests().contains("POST /xml-rpc"));
    }
}
