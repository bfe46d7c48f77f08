/*
 * Drives PlayerActivity under Robolectric with a Track extra, and checks how it reacts to
 * PlayerService broadcasts and to its own buttons. The service is simulated. receive broadcasts a
 * state of 125000 ms played of a 3725000 ms track, still playing, and then runs the main looper so
 * the activity's receiver handles it. Each command the activity issues is read back as the next
 * started service intent, which must target PlayerService. The static PlayerActivity.isVisible is
 * expected to be set while the activity is shown and cleared once it is paused and stopped.
 */
package torvatec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.soldenex.mediacast.R;

import model.Track;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(PlayerActivity.class, new Intent(app, PlayerActivity.class)
                .putExtra("track", new Track("/music/song.mp3", "Morning Song", "Band"))).setup();
        activity = controller.get();
    }

    private void receive(String action) {
        // The broadcast is limited to the app's own package. The same extras are sent for every
        // action, so the activity always holds position 125000 and a playing state.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
                .putExtra("progress", 125000).putExtra("max", 3725000).putExtra("isPlaying", true));
        // Robolectric delivers broadcasts on the paused main looper, so they must be run before
        // asserting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextCommand() {
        // getNextStartedService removes the intent it returns, so successive calls read commands
        // in the order they were started.
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.class.getName(), i.getComponent().getClassName());
        return i;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void progressThenControls() {
        assertTrue(PlayerActivity.isVisible);
        assertEquals("Morning Song", text(R.id.tvTitle));
        assertEquals("Band", text(R.id.tvSubtitle));
        // Controls stay hidden until the first progress update arrives.
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.commandsLayout).getVisibility());
        receive("action.UPDATE_PROGRESS_FROM_SERVICE");
        // 125000 ms is 125 s, shown as "02:05". 3725000 ms is 62 min 5 s, shown as "62:05", so
        // minutes are not folded into hours.
        assertEquals("02:05", text(R.id.tvActualProgress));
        assertEquals("62:05", text(R.id.tvTotalProgress));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.commandsLayout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(125000, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());

        // The last broadcast said isPlaying, so the first tap pauses. The second tap resumes and
        // passes the last known progress, 125000, as position.
        activity.findViewById(R.id.framePlayPause).performClick();
        assertEquals("action.action_pause_song", nextCommand().getAction());
        activity.findViewById(R.id.framePlayPause).performClick();
        Intent resume = nextCommand();
        assertEquals("action.resume.song", resume.getAction());
        assertEquals(125000, resume.getIntExtra("position", 0));

        // Terminate both sends stop to the service and finishes the activity.
        activity.findViewById(R.id.imvTerminate).performClick();
        assertEquals("action.action_stop_song", nextCommand().getAction());
        assertTrue(activity.isFinishing());
        controller.pause().stop();
        assertFalse(PlayerActivity.isVisible);
    }

    @Test
    public void notificationCommandsThroughReceiver() {
        receive("action.UPDATE_PROGRESS_FROM_SERVICE");
        receive("action.PAUSE_SONG_FROM_SERVICE");
        assertEquals("action.action_pause_song", nextCommand().getAction());
        receive("action.RESUME_PLAY_FROM_SERVICE");
        Intent resume = nextCommand();
        assertEquals("action.resume.song", resume.getAction());
        assertEquals(125000, resume.getIntExtra("position", 0));
        assertFalse(activity.isFinishing());
        receive("action.STOP_SONG_FROM_SERVICE");
        assertEquals("action.action_stop_song", nextCommand().getAction());
        assertTrue(activity.isFinishing());
    }
}
