/*
 * Robolectric tests of what the main browse screen does with a media item: a tap, the long-press
 * menu, and a file returned from the system picker. Each test launches MainActivity over a local
 * backend and a media folder registered with the media store. It then drives the grid and the
 * dialogs that open, and checks the intents started, the clipboard, toasts and the cast session.
 * With no cast device connected, playing goes through the not-connected dialog: its negative
 * button plays on the phone and its positive button leads to picking a device. LinksTest reuses
 * the helpers here.
 */
package org.soldenex.mediacast.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.soldenex.mediacast.activities.BrowseTest.click;
import static org.soldenex.mediacast.activities.BrowseTest.dialog;
import static org.soldenex.mediacast.activities.BrowseTest.launch;
import static org.soldenex.mediacast.activities.BrowseTest.pickRow;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.soldenex.mediacast.Host;
import org.soldenex.mediacast.R;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

import androidx.appcompat.app.AlertDialog;
import backend.BackendServer;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;

@RunWith(RobolectricTestRunner.class)
public class ItemActionsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Backend the app calls; its request log shows whether the login POST to /xml-rpc has been
     * sent yet.
     */
    private BackendServer backend;
    /**
     * Folder of test media; the first grid item comes from it as Short.mp4, as the first test's
     * assertions show.
     */
    private File media;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Media must be written and registered, and storage granted, before launch so the grid has
        // items on its first load.
        backend = BrowseTest.startBackend(tmp);
        media = BrowseTest.writeMedia(tmp);
        Host.fillMediaStore(media);
        Host.grantStorage();
        activity = launch(null);
    }

    @After
    public void tearDown() {
        // MainActivity holds its local file servers statically, so they are stopped here or they
        // would outlive the test.
        MainActivity.stopLocalServers();
        backend.stop();
    }

    /** An app outside this one that views the given MIME type. */
    static void installViewer(String pkg, String mime) throws Exception {
        // Registering both the activity and a VIEW filter with the default category and the MIME
        // type lets the app's intent resolution find this viewer; without one the app falls back,
        // for example to a store search for the folder action.
        ComponentName viewer = new ComponentName(pkg, pkg + ".View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(mime);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    static boolean notConnectedShown() {
        // The instanceof check comes first so dialog() is only reached when the latest dialog is
        // the AppCompat kind; the title comparison tells this dialog apart from others, such as
        // the VLC suggestion.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog && dialog().isShowing()
                && RuntimeEnvironment.getApplication().getString(R.string.cast_not_connected_title)
                .equals(shadowOf(dialog()).getTitle().toString());
    }

    private void tapFirst(boolean longPress) {
        GridView grid = activity.findViewById(R.id.listView);
        // Idling 100 ms lets work posted with a short delay fill the grid before child 0 is read;
        // the idle after the click runs whatever the click posted.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        if (longPress) grid.getChildAt(0).performLongClick(); else grid.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void tapWhileNotConnectedPlaysOnThePhoneOrConnectsAndThenCasts() {
        tapFirst(false);
        assertTrue(notConnectedShown());
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.we_suggest_vlc_msg), shadowOf(dialog()).getMessage().toString());
        click(AlertDialog.BUTTON_NEGATIVE);
        Intent video = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", video.getType());
        assertEquals("file://" + new File(media, "Short.mp4").getPath(), video.getDataString());

        tapFirst(false);
        // Positive asks for a device, and item 0 of the list starts a cast session. Loading is
        // delayed: right after idling no login POST has been sent, and within one more second the
        // login has run and the cast media carries the title "Short".
        click(AlertDialog.BUTTON_POSITIVE);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertNotNull(CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession());
        shadowOf(getMainLooper()).idle();
        assertFalse(backend.requests().contains("POST /xml-rpc"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Short", BrowseTest.castMedia().getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertTrue(backend.requests().contains("POST /xml-rpc"));
    }

    @Test
    public void longPressActionsPlayShareCopyAndOpenFolder() throws Exception {
        String path = new File(media, "Short.mp4").getPath();
        tapFirst(true);
        // Long-press rows, as traced below: 0 plays, 1 shares, 2 copies the path with a toast, 3
        // opens the folder.
        pickRow(2);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(path, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.path_copied_to_clipboard), ShadowToast.getTextOfLatestToast());

        tapFirst(true);
        pickRow(1);
        // Share goes through a chooser whose inner SEND intent has the concrete type video/mp4 and
        // the file URI as its stream.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        tapFirst(true);
        // With no app for resource/folder the folder row opens a store search; after installViewer
        // it sends the folder path with that type instead.
        pickRow(3);
        assertEquals("market://search?q=file manager", shadowOf(activity).getNextStartedActivity().getDataString());
        installViewer("org.example.files", "resource/folder");
        tapFirst(true);
        pickRow(3);
        Intent folder = shadowOf(activity).getNextStartedActivity();
        assertEquals("resource/folder", folder.getType());
        assertEquals(media.getPath(), folder.getDataString());

        tapFirst(true);
        pickRow(0);
        assertTrue(notConnectedShown());
    }

    private void pick(File file) {
        activity.findViewById(R.id.fab).performClick();
        // The fab asks for content with request code 144; the result is then fed back as if the
        // picker had returned the file URI.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals(144, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void pickedFileIsPlayedByItsTypeAndAnUnsupportedOneIsRefused() throws Exception {
        Locale.setDefault(new Locale("tr")); // "video/mp4" upper-cased in Turkish is "VİDEO/MP4"
        installViewer("org.example.player", "audio/*");
        File song = new File(media, "Morning Song.wav");
        File notes = new File(media, "notes.txt");
        assertTrue(notes.createNewFile());
        pick(notes);
        Host.waitFor(() -> activity.getString(R.string.filetype_not_supported).equals(ShadowToast.getTextOfLatestToast()));
        pick(song);
        Host.waitFor(ItemActionsTest::notConnectedShown);
        click(AlertDialog.BUTTON_NEGATIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent play = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.example.player", play.getPackage());
        assertEquals("audio/*", play.getType());
        assertEquals(Uri.fromFile(song), play.getData());
    }
}
