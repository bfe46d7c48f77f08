/*
 * Drives the app from its launcher intent through each screen until the main screen appears, and
 * prints the visible texts of every screen and dialog on the way. It then clicks the video, audio
 * and image tabs and prints the titles each grid lists. Host starts the backend, fills the media
 * store and grants storage before the first activity is built. Each next screen is found by taking
 * the next started intent from Robolectric's shadow and building that activity class. The loop
 * ends only when a MainActivity is reached, or fails when a screen finishes without starting
 * another.
 */
package org.soldenex.mediacast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;
import model.MediaItem;
import org.soldenex.mediacast.activities.MainActivity;
import org.soldenex.mediacast.activities.PolicyActivity;
import org.soldenex.mediacast.activities.SplashActivity;

/**
 * The start: runs the app from its launcher under Robolectric and prints what each screen shows.
 * Run it with `mvn -B test -Dtest=AppStart` (media from -Dmediacast.media=/some/folder, else a few small files).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // A fresh temp directory holds the subtitle catalog and, when no media folder is given,
        // the generated media files.
        File work = Files.createTempDirectory("mediacast").toFile();
        BackendServer backend = Host.startBackend(new File(work, "subtitles"));
        String folder = System.getProperty("mediacast.media");
        // With the mediacast.media property set, that folder is scanned as it is and nothing is
        // written; otherwise four files are created under work/media, one of them inside a Movies
        // subfolder.
        File media = folder != null ? new File(folder) : new File(work, "media");
        if (folder == null) {
            Host.writeVideo(media, "Holiday.mp4", 95000);
            Host.writeVideo(new File(media, "Movies"), "Night Walk.mp4", 300000);
            Host.writeAudio(media, "Morning Song.wav", 3000);
            Host.writePicture(media, "Beach.jpg");
        }
        // The media store and the storage permission are set up before the first activity is
        // built, so the screens see both from their first setup.
        Host.fillMediaStore(media);
        Host.grantStorage();
        System.out.println("Backend stand-in at " + backend.baseUrl() + "; media from " + media);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start and resume, so the splash is already showing and may already
        // have queued its next activity.
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        while (!(screen instanceof MainActivity)) {
            show(screen);
            // The policy screen gets its accept click here; without it the wait below ends only if
            // that screen starts or finishes on its own.
            if (screen instanceof PolicyActivity) {
                System.out.println("  (accepting the policy)");
                screen.findViewById(R.id.btnAcceptPolicy).performClick();
            }
            // The lambda needs an effectively final copy, because screen is reassigned at the end
            // of each pass.
            final Activity current = screen;
            // peekNextStartedActivity leaves the intent queued so that getNextStartedActivity can
            // take it next; a finishing screen with nothing queued ends the run with an error.
            Host.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null || current.isFinishing());
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) throw new AssertionError(current.getClass().getSimpleName() + " closed the app");
            // The next screen's class is loaded by the name in the intent's component and built
            // with that same intent, so it gets the extras it was started with.
            screen = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        }
        MainActivity main = (MainActivity) screen;
        Host.waitFor(() -> true);
        show(main);
        // Each tab is clicked and then the same grid is read, so its adapter reflects the tab just
        // chosen.
        for (int tab : new int[] {R.id.nav_video, R.id.nav_audio, R.id.nav_image}) {
            main.findViewById(tab).performClick();
            Host.waitFor(() -> true);
            GridView grid = main.findViewById(R.id.listView);
            System.out.println("  tab " + ((TextView) main.findViewById(tab)).getText() + ":");
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                System.out.println("    " + ((MediaItem) grid.getAdapter().getItem(i)).getTitle());
            }
            // An empty grid prints no titles, so the placeholder text is printed instead.
            if (grid.getAdapter().isEmpty()) System.out.println("    " + ((TextView) main.findViewById(R.id.tvPlaceholder)).getText());
        }
        backend.stop();
    }

    /**
     * Prints the activity's class and title, then every non-empty visible text in its window, then
     * the texts of the latest dialog if it is still showing.
     */
    private static void show(Activity activity) {
        System.out.println("Screen " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("  shows:" + texts);
        // getLatestDialog returns the most recent dialog, which may belong to an earlier screen,
        // so isShowing filters out dismissed ones.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder dialogTexts = new StringBuilder();
            collect(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("  dialog:" + dialogTexts);
        }
    }

    /**
     * Walks the view tree depth first and appends each visible non-empty TextView text in
     * brackets; an invisible or gone view hides its whole subtree.
     */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        // Grid children are skipped because start prints the grid's rows from its adapter.
        if (view instanceof ViewGroup && !(view instanceof GridView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
