/*
 * Checks the main screen's media grid against a media store filled from generated files. It covers
 * tab contents, the length filter, excluded folders, search, the empty-state placeholder, the sort
 * dialog and the grid/list toggle. The static, package-visible helpers start the backend, write
 * the media set, launch the screen and drive the latest dialog. Each test gets a fresh backend and
 * media folder from setUp, and tearDown stops the backend.
 */
package org.soldenex.mediacast.activities;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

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
import org.soldenex.mediacast.Host;
import org.soldenex.mediacast.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import app.media.FolderStore;
import backend.BackendServer;
import model.MediaItem;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer backend;
    private File media;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Backend and the config the splash stores; no cast session or server left by another test. */
    static BackendServer startBackend(TemporaryFolder tmp) throws Exception {
        BackendServer backend = Host.startBackend(tmp.newFolder("subs"));
        // The config is fetched before any screen is built, and the static cast session is cleared
        // because a static field outlives a single test.
        Host.fetchConfig();
        MainActivity.currentCastSession = null;
        return backend;
    }

    /** Videos (dated Harbour < Night Walk < Holiday < Short), a song and two pictures. */
    static File writeMedia(TemporaryFolder tmp) throws Exception {
        File media = tmp.newFolder("media");
        // setLastModified gives each video a distinct date so that date ordering is fixed; the
        // Movies subfolder lets a test exclude Night Walk by its path.
        Host.writeVideo(media, "Harbour.mp4", 120000).setLastModified(1000000);
        Host.writeVideo(new File(media, "Movies"), "Night Walk.mp4", 300000).setLastModified(2000000);
        Host.writeVideo(media, "Holiday.mp4", 95000).setLastModified(3000000);
        Host.writeVideo(media, "Short.mp4", 10000).setLastModified(4000000);
        Host.writeAudio(media, "Morning Song.wav", 40000);
        Host.writePicture(media, "Beach.jpg").setLastModified(2000000);
        Host.writePicture(media, "Autumn.jpg").setLastModified(1000000);
        return media;
    }

    static MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling the main looper runs work posted during setup, so the grid is filled before the
        // caller reads it.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    static List<String> titles(MainActivity activity) {
        // Titles come from the adapter rather than the child views, so rows that were never laid
        // out are counted too.
        ListAdapter adapter = ((GridView) activity.findViewById(R.id.listView)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) titles.add(((MediaItem) adapter.getItem(i)).getTitle());
        return titles;
    }

    static Menu menu(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    static AlertDialog dialog() {
        // This is the latest dialog shown anywhere; callers open the dialog they mean just before
        // calling it.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * button is a DialogInterface constant such as BUTTON_POSITIVE; idling applies the click's
     * effects before the caller asserts.
     */
    static void click(int button) {
        dialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the clock until the connected receiver has media loaded. */
    static MediaInfo castMedia() {
        RemoteMediaClient client = CastContext.getSharedInstance(RuntimeEnvironment.getApplication())
                .getSessionManager().getCurrentCastSession().getRemoteMediaClient();
        // Each check advances the main looper clock by 250 ms so that delayed loads run, and
        // waitFor's 20 s real-time limit bounds the whole wait.
        Host.waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
            return client.getMediaInfo() != null;
        });
        return client.getMediaInfo();
    }

    /** Taps a row of the latest dialog's list. */
    static void pickRow(int row) {
        ListView list = dialog().getListView();
        // performItemClick needs a row view, so one is built from the adapter; row also serves as
        // both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        backend = startBackend(tmp);
        media = writeMedia(tmp);
        Host.fillMediaStore(media);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void tabsShowTheMediaStoreWithLengthFilterExcludedFoldersAndSearch() {
        // With a threshold of 30000, Short (10000) is hidden while Holiday (95000) and Harbour
        // (120000) stay; Night Walk drops out through the excluded Movies folder.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("hide_videos_by_length", "30000").apply();
        FolderStore.addExcludedPath(app, new File(media, "Movies").getPath());
        Host.grantStorage();
        // Storage is granted before setup, so the first query already sees the media.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        TextView placeholder = activity.findViewById(R.id.tvPlaceholder);
        // Videos are newest first by modified date: Holiday (3000000) comes before Harbour
        // (1000000).
        assertEquals(asList("Holiday", "Harbour"), titles(activity));
        assertEquals(View.GONE, placeholder.getVisibility());

        SearchView search = (SearchView) menu(activity).findItem(R.id.menu_search).getActionView();
        // A setQuery that is not submitted still filters the list at once; a query that matches
        // nothing empties the list and shows the video placeholder text.
        search.setQuery("arb", false);
        assertEquals(asList("Harbour"), titles(activity));
        search.setQuery("nothing like it", true);
        assertTrue(titles(activity).isEmpty());
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertEquals(activity.getString(R.string.no_videos_found_placeholder), placeholder.getText().toString());
        // The query is cleared before switching tabs so that the next tab's list is checked
        // unfiltered.
        search.setQuery("", false);

        activity.findViewById(R.id.nav_audio).performClick();
        assertEquals(asList("Morning Song"), titles(activity));
        activity.findViewById(R.id.nav_image).performClick();
        // Images are also newest first: Beach (2000000) comes before Autumn (1000000).
        assertEquals(asList("Beach", "Autumn"), titles(activity));
        search.setQuery("aut", false);
        assertEquals(asList("Autumn"), titles(activity));
        search.setQuery("", false);
        activity.findViewById(R.id.nav_audio).performClick();
        // After recreate the audio list is still shown, so the chosen tab survives the activity
        // being rebuilt.
        assertEquals(asList("Morning Song"), titles(main.recreate().get()));
    }

    @Test
    public void withoutStorageAccessTheListIsEmptyWithThePlaceholder() {
        // No storage is granted here, so the query finds nothing and the video placeholder shows.
        MainActivity activity = launch(null);
        assertTrue(titles(activity).isEmpty());
        TextView placeholder = activity.findViewById(R.id.tvPlaceholder);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertEquals(activity.getString(R.string.no_videos_found_placeholder), placeholder.getText().toString());
    }

    @Test
    public void sortDialogReordersTheListAndImagesOfferDateAndTitle() {
        Host.grantStorage();
        MainActivity activity = launch(null);
        // Nothing is excluded in this test, so all four videos appear, newest first: 4000000,
        // 3000000, 2000000, 1000000.
        assertEquals(asList("Short", "Holiday", "Night Walk", "Harbour"), titles(activity));
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_sort_criteria));
        shadowOf(getMainLooper()).idle();
        // Videos offer three sort rows. Row 2 gives Night Walk, Harbour, Holiday, Short, which
        // matches longest first (300000, 120000, 95000, 10000), and stores criterion 2.
        assertEquals(3, dialog().getListView().getCount());
        pickRow(2);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("Night Walk", "Harbour", "Holiday", "Short"), titles(activity));
        assertEquals(2, FolderStore.getSortCriteria(activity));

        activity.findViewById(R.id.nav_image).performClick();
        // The image tab under stored criterion 2 lists by title. Its dialog has only two rows and
        // shows row 1 as checked. Picking row 0 stores 0 and brings back newest first.
        assertEquals(asList("Autumn", "Beach"), titles(activity));
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_sort_criteria));
        shadowOf(getMainLooper()).idle();
        ListView rows = dialog().getListView();
        assertEquals(2, rows.getCount());
        assertEquals(1, rows.getCheckedItemPosition());
        pickRow(0);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("Beach", "Autumn"), titles(activity));
        assertEquals(0, FolderStore.getSortCriteria(activity));
    }

    @Test
    public void listModeTogglesColumnsAndIcon() {
        Host.grantStorage();
        MainActivity activity = launch(null);
        GridView grid = activity.findViewById(R.id.listView);
        MenuItem item = menu(activity).findItem(R.id.action_list_mode);
        // Grid mode starts with two columns. Each toggle flips the stored list mode, the column
        // count (1 in list mode) and the menu icon, which shows the mode a further tap would
        // switch to.
        assertEquals(2, grid.getNumColumns());
        activity.onOptionsItemSelected(item);
        shadowOf(getMainLooper()).idle();
        assertTrue(FolderStore.isListMode(activity));
        assertEquals(1, grid.getNumColumns());
        assertEquals(R.drawable.ic_action_grid_mode, shadowOf(item.getIcon()).getCreatedFromResId());
        activity.onOptionsItemSelected(item);
        shadowOf(getMainLooper()).idle();
        assertFalse(FolderStore.isListMode(activity));
        assertEquals(2, grid.getNumColumns());
        assertEquals(R.drawable.ic_action_mode_list, shadowOf(item.getIcon()).getCreatedFromResId());
    }
}
