package torvatec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import model.Track;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    private static final String SONG = "/music/song.mp3";
    private PlayerService service;

    @Before
    public void setUp() {
        PlayerActivity.isVisible = false;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(200000, 0));
        service = Robolectric.buildService(PlayerService.class).create().get();
    }

    private void command(String action, int position) {
        service.onStartCommand(new Intent(action).putExtra("position", position)
                .putExtra("track", new Track(SONG, "Morning Song", "Band")), 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Intent lastProgress() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--)
            if (sent.get(i).getAction().equals("action.UPDATE_PROGRESS_FROM_SERVICE")) return sent.get(i);
        return null;
    }

    private String actions(Notification n) {
        StringBuilder s = new StringBuilder();
        for (Notification.Action a : n.actions) s.append(a.title).append(' ');
        return s.toString().trim();
    }

    @Test
    public void newSongPlaysWithProgressAndNotification() {
        command("action.action_new_song", 0);
        Intent p = lastProgress();
        assertNotNull(p);
        assertEquals(200000, p.getIntExtra("max", 0));
        assertTrue(p.getIntExtra("progress", 0) > 0);
        assertTrue(p.getBooleanExtra("isPlaying", false));
        ShadowService s = shadowOf(service);
        Notification n = s.getLastForegroundNotification();
        assertEquals(799, s.getLastForegroundNotificationId());
        assertEquals("Morning Song", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Band", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Pause Close", actions(n));
        assertTrue(shadowOf(n.actions[0].actionIntent).isServiceIntent());
        assertEquals("action.action_pause_song", shadowOf(n.actions[0].actionIntent).getSavedIntent().getAction());
    }

    @Test
    public void pauseResumeSeekStop() {
        command("action.action_new_song", 0);
        command("action.action_pause_song", 0);
        assertFalse(lastProgress().getBooleanExtra("isPlaying", true));
        int paused = lastProgress().getIntExtra("progress", 0);
        command("action.action_pause_song", 0);
        assertEquals(paused, lastProgress().getIntExtra("progress", 0));
        assertEquals("Play Close", actions(shadowOf(service).getLastForegroundNotification()));

        command("action.resume.song", 30000);
        assertTrue(lastProgress().getBooleanExtra("isPlaying", false));
        assertTrue(lastProgress().getIntExtra("progress", 0) >= 30000);
        command("action.seekbar.change", 90000);
        assertTrue(lastProgress().getIntExtra("progress", 0) >= 90000);

        command("action.action_stop_song", 0);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(sent, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }

    @Test
    public void notificationGoesThroughVisibleActivity() {
        PlayerActivity.isVisible = true;
        command("action.action_new_song", 0);
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertTrue(shadowOf(n.actions[0].actionIntent).isBroadcastIntent());
        assertEquals("action.PAUSE_SONG_FROM_SERVICE", shadowOf(n.actions[0].actionIntent).getSavedIntent().getAction());
        assertEquals("action.STOP_SONG_FROM_SERVICE", shadowOf(n.actions[1].actionIntent).getSavedIntent().getAction());
    }

    @Test
    public void unreadableSourceStartsNothing() {
        ShadowMediaPlayer.addException(DataSource.toDataSource("/music/bad.mp3"), new IOException("bad"));
        service.onStartCommand(new Intent("action.action_new_song")
                .putExtra("track", new Track("/music/bad.mp3", "Bad", "")), 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(lastProgress());
        assertNull(shadowOf(service).getLastForegroundNotification());
    }
}
