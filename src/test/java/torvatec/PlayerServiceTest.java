/*
 * Tests PlayerService on Robolectric's ShadowMediaPlayer, which plays registered fake media as the
 * paused main looper's clock advances. Commands go to onStartCommand as intents carrying an
 * action, a Track extra and a position in milliseconds. The service answers with
 * action.UPDATE_PROGRESS_FROM_SERVICE broadcasts carrying progress, max and isPlaying, and with a
 * foreground notification whose buttons hold further commands. Each step advances the looper so
 * that playback and the progress loop run, then reads the broadcast log and the shadow service.
 * Whether notification buttons target the service or the activity depends on the static
 * PlayerActivity.isVisible, so every test starts with it false.
 */
package torvatec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import backend.BackendServer;
import model.Track;
import org.soldenex.mediacast.Host;
import org.soldenex.mediacast.R;
import org.soldenex.mediacast.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    private static final String SONG = "/music/song.mp3";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private PlayerService service;

    @Before
    public void setUp() {
        // A static flag that survives between tests; false makes notification actions address the
        // service itself.
        PlayerActivity.isVisible = false;
        // Registers SONG as 200000 ms long with no preparation delay; ShadowMediaPlayer needs
        // registered info before a data source can be set.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(200000, 0));
        // Only created: each test sends its own commands straight to onStartCommand.
        service = Robolectric.buildService(PlayerService.class).create().get();
    }

    private void command(String action, int position) {
        service.onStartCommand(new Intent(action).putExtra("position", position)
                .putExtra("track", new Track(SONG, "Morning Song", "Band")), 0, 1);
        // One second of looper time lets the player prepare and start, and lets at least one
        // progress broadcast go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Intent lastProgress() {
        // Scans the broadcast log from newest to oldest and returns null when no progress was ever
        // sent.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--)
            if (sent.get(i).getAction().equals("action.UPDATE_PROGRESS_FROM_SERVICE")) return sent.get(i);
        return null;
    }

    private String actions(Notification n) {
        StringBuilder s = new StringBuilder();
        // Action titles joined by single spaces, e.g. "Pause Close".
        for (Notification.Action a : n.actions) s.append(a.title).append(' ');
        return s.toString().trim();
    }

    /** The user's way in: Music tab, tap the song, "Play on this phone", with no other app that plays it. */
    @Test
    public void songPlayedOnThePhonePlaysInTheAppsOwnPlayer() throws Exception {
        // The backend stays up only while MainActivity loads and handles the tap. The 40000 ms
        // file is registered with the shadow player under its real path, put into the media store
        // so the Music tab lists it, and storage is granted.
        BackendServer backend = Host.startBackend(tmp.newFolder());
        File song = Host.writeAudio(tmp.newFolder("media"), "Morning Song.wav", 40000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(40000, 0));
        Host.fillMediaStore(song.getParentFile());
        Host.grantStorage();
        // With no cast session, the tap offers local playback; the dialog's negative button is the
        // phone choice.
        MainActivity.currentCastSession = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_audio).performClick();
        // 100 ms lets the Music tab fill its grid before the first cell is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((GridView) main.findViewById(R.id.listView)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();

        Intent play = shadowOf(main).getNextStartedService();
        assertEquals("action.action_new_song", play.getAction());
        assertEquals(song.getPath(), ((Track) play.getSerializableExtra("track")).getSource());
        // Starts the service with the exact intent MainActivity issued, so the real start path
        // runs.
        service = Robolectric.buildService(PlayerService.class, play).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent p = lastProgress();
        // max is the registered length, 40000, and the song has moved past 0 within one second.
        assertEquals(40000, p.getIntExtra("max", 0));
        assertTrue(p.getIntExtra("progress", 0) > 0);
        assertTrue(p.getBooleanExtra("isPlaying", false));
        Notification n = shadowOf(service).getLastForegroundNotification();
        // The foreground notification uses id 799, and while playing its first action is Pause.
        assertEquals(799, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Morning Song", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pause Close", actions(n));
        assertEquals("action.action_pause_song", shadowOf(n.actions[0].actionIntent).getSavedIntent().getAction());

        // The activity that MainActivity started shows the same track title.
        PlayerActivity window = Robolectric.buildActivity(PlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Morning Song", ((TextView) window.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void pauseResumeSeekStop() {
        command("action.action_new_song", 0);
        command("action.action_pause_song", 0);
        // A second pause leaves the progress unchanged, and the notification then offers Play
        // instead of Pause.
        assertFalse(lastProgress().getBooleanExtra("isPlaying", true));
        int paused = lastProgress().getIntExtra("progress", 0);
        command("action.action_pause_song", 0);
        assertEquals(paused, lastProgress().getIntExtra("progress", 0));
        assertEquals("Play Close", actions(shadowOf(service).getLastForegroundNotification()));

        // Resume seeks to the position extra. After one more second the progress is at least
        // 30000, and likewise at least 90000 after seeking.
        command("action.resume.song", 30000);
        assertTrue(lastProgress().getBooleanExtra("isPlaying", false));
        assertTrue(lastProgress().getIntExtra("progress", 0) >= 30000);
        command("action.seekbar.change", 90000);
        assertTrue(lastProgress().getIntExtra("progress", 0) >= 90000);

        // Stop leaves the foreground and stops the service. Three more seconds add no broadcasts,
        // so the progress loop has ended.
        command("action.action_stop_song", 0);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(sent, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }

    /** A second song, or a playback error, ends the loop of the player it replaces. */
    @Test
    public void oneProgressLoopPerPlayerAndNoneAfterAnError() {
        // Two songs are started back to back. Three seconds then add 3 broadcasts, one per second,
        // so only one loop runs; a surviving first loop would double that to 6.
        command("action.action_new_song", 0);
        command("action.action_new_song", 0);
        int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(sent + 3, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());

        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(200000, 0);
        // The broken track fails 1500 ms into playback.
        broken.scheduleErrorAtOffset(1500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/broken.mp3"), broken);
        service.onStartCommand(new Intent("action.action_new_song")
                .putExtra("track", new Track("/music/broken.mp3", "Broken", "")), 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After the error, three more seconds send nothing, and exactly one toast was shown across
        // the test.
        sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(sent, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void notificationGoesThroughVisibleActivity() {
        // With the activity visible, the notification buttons broadcast pause and stop to it
        // instead of starting the service.
        PlayerActivity.isVisible = true;
        command("action.action_new_song", 0);
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertTrue(shadowOf(n.actions[0].actionIntent).isBroadcastIntent());
        assertEquals("action.PAUSE_SONG_FROM_SERVICE", shadowOf(n.actions[0].actionIntent).getSavedIntent().getAction());
        assertEquals("action.STOP_SONG_FROM_SERVICE", shadowOf(n.actions[1].actionIntent).getSavedIntent().getAction());
    }

    @Test
    public void unreadableSourceStartsNothing() {
        // setDataSource throws for this path, so no progress broadcast and no foreground
        // notification may follow.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/music/bad.mp3"), new IOException("bad"));
        service.onStartCommand(new Intent("action.action_new_song")
                .putExtra("track", new Track("/music/bad.mp3", "Bad", "")), 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(lastProgress());
        assertNull(shadowOf(service).getLastForegroundNotification());
    }
}
