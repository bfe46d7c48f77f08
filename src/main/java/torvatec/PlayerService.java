package torvatec;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.IOException;

import org.soldenex.mediacast.R;

import model.Track;

/**
 * Audio player service, responsibile for playing the file, with a notification,
 * fully works with the activity
 *
 */

public class PlayerService extends Service implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener {
    public String logTag = "PlayerService";

    /**
     * Null while no track is loaded. Commands check for null before using it. broadcastProgress
     * does not check, and it is only called from the progress loop, which does.
     */
    private MediaPlayer mediaPlayer = null;
    private Runnable progressRunnable;
    private Handler progressHandler;

    /**
     * Kept so every notification rebuild can show the title and subtitle and reopen PlayerActivity
     * with the same track.
     */
    private Track track; //track passed to send data to the activity

    //IBinder of the service
    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onCreate() { super.onCreate(); }

    //called when the service was terminated
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //called when the mediaplayer has finished preparing
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d(logTag, mediaPlayer.getDuration() + "");
        // Playback and the one-second progress loop begin only after preparation. The loop is also
        // what first posts the foreground notification.
        mediaPlayer.start();//start play
        startProgressUpdates();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        Toast.makeText(this, "Audio player error", Toast.LENGTH_SHORT).show();
        // The broken player is released, which also ends the progress loop.
        releasePlayer();
        // Returning false makes MediaPlayer call onCompletion after the error.
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.d(logTag, "mediaplayer COMPLETITION");
    }

    //called when the service is started, at every start, param intent is passed
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service. super.onStartCommand
        // decides whether that restart happens.
        if (intent != null) {
            if (intent.getAction().equals("action.action_new_song")) {
                // Any previous player is released first, so a new song replaces the old one rather
                // than playing alongside it.
                releasePlayer(); //do some cleaning of the previous playback
                //play the given track in intent
                try {
                    track = (Track)intent.getSerializableExtra("track");

                    mediaPlayer = new MediaPlayer();
                    // Holding a wake lock through MediaPlayer requires the WAKE_LOCK permission.
                    mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK); //keep the CPU awake during playback
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); //playback is meant to play music songs
                    mediaPlayer.setDataSource(track.getSource());

                    mediaPlayer.setOnPreparedListener(this); //preparation for the play
                    mediaPlayer.setOnErrorListener(this);
                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.setOnSeekCompleteListener(this);

                    // This returns at once. If setDataSource throws instead, the catch reports the
                    // error as onError does, and no progress loop starts.
                    mediaPlayer.prepareAsync(); //start the play with listener called onPrepared

                } catch (IOException e) {
                    e.printStackTrace();
                    onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            } else if (intent.getAction().equals("action.action_pause_song")) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause(); //pause the playback
                }
            } else if (intent.getAction().equals("action.resume.song")) {
                int pos = intent.getIntExtra("position", 0);
                if(mediaPlayer != null) {
                    mediaPlayer.isPlaying();
                    mediaPlayer.start();
                    // Starts playback first, then moves to the position the activity or
                    // notification supplied.
                    mediaPlayer.seekTo(pos);
                }
            } else if (intent.getAction().equals("action.seekbar.change")) {
                //seekbar has changed its progress
                int progress = intent.getIntExtra("position", 0);
                if(mediaPlayer != null) {
                    if(mediaPlayer.isPlaying())
                        mediaPlayer.start();
                    mediaPlayer.seekTo(progress);
                }
            }
            else if (intent.getAction().equals("action.action_stop_song")) {
                // Releases the player, which ends the progress loop, removes the notification,
                // then ends the service.
                releasePlayer();
                stopForeground(true);
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Used to make terminated the playback and free the mediaplayer from playing songs
     */
    private void releasePlayer() {
        // stop() can throw when the player is in a state that forbids it. The catch still
        // releases the player and keeps cleanup from aborting the command that called it.
        try {
            if (progressHandler != null) progressHandler.removeCallbacks(progressRunnable);
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Used to broadcast progress to the activity using receiver from the activity
     */
    private void broadcastProgress()
    {
        Intent bintent = new Intent("action.UPDATE_PROGRESS_FROM_SERVICE");
        // Setting the package restricts delivery to this app. That is what lets the activity's
        // non-exported receiver get it.
        bintent.setPackage(getPackageName());
        bintent.putExtra("progress", mediaPlayer.getCurrentPosition());
        bintent.putExtra("max", mediaPlayer.getDuration());
        bintent.putExtra("isPlaying", mediaPlayer.isPlaying());
        sendBroadcast(bintent);

        // The notification is rebuilt every second. This keeps its Play/Pause button in step with
        // the player and its routing in step with PlayerActivity.isVisible.
        showNotification();
    }

    private void showNotification()
    {
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setContentTitle(track.getTitle())
                        .setContentText(track.getSubtitle())
                        .setSmallIcon(R.drawable.ic_notification_music) //status icon
                        .setColor(getResources().getColor(R.color.colorAccent)) //accent color
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setOngoing(true);

        Intent resultIntent = new Intent(this, PlayerActivity.class);
        resultIntent.putExtra("track", track);
        // The request code is the current time in milliseconds truncated to int, so each rebuild
        // gets a distinct PendingIntent.
        PendingIntent resultPIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(resultPIntent);

        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
            Intent pauseIntent;
            PendingIntent pausePIntent;

            // When the activity is visible, the command goes through its receiver so its icon
            // changes too. The receiver then forwards it to this service.
            if (PlayerActivity.isVisible) //activity is open, send message via receiver
            {
                pauseIntent = new Intent("action.PAUSE_SONG_FROM_SERVICE");
                pauseIntent.setPackage(getPackageName());
                pausePIntent = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else //activity closed, send the command directly to this service
            {
                pauseIntent = new Intent(this, PlayerService.class); //sending command to this service
                pauseIntent.setAction("action.action_pause_song");
                pausePIntent = PendingIntent.getService(this, (int) System.currentTimeMillis(), pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            notificationBuilder.addAction(R.drawable.ic_action_pause, "Pause", pausePIntent);
        }

        // Exactly one of Pause or Play is added, depending on isPlaying. Close is added whenever a
        // player exists.
        if(mediaPlayer != null && !mediaPlayer.isPlaying()) {
            Intent playIntent;
            PendingIntent playPIntent;

            if (PlayerActivity.isVisible) //activity is open, send message via receiver
            {
                playIntent = new Intent("action.RESUME_PLAY_FROM_SERVICE");
                playIntent.setPackage(getPackageName());
                playPIntent = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), playIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else //activity closed, send the command directly to this service
            {
                playIntent = new Intent(this, PlayerService.class); //sending command to this service
                playIntent.setAction("action.resume.song");
                // The position is captured when the notification is built and refreshed by the
                // next one-second rebuild.
                playIntent.putExtra("position", mediaPlayer.getCurrentPosition()); //resume where the playback was paused
                playPIntent = PendingIntent.getService(this, (int) System.currentTimeMillis(), playIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            notificationBuilder.addAction(R.drawable.ic_action_play, "Play", playPIntent);
        }

        if(mediaPlayer != null) {
            Intent stopIntent;
            PendingIntent stopPIntent;

            if (PlayerActivity.isVisible) //activity is open, send message via receiver
            {
                stopIntent = new Intent("action.STOP_SONG_FROM_SERVICE");
                stopIntent.setPackage(getPackageName());
                stopPIntent = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else //activity closed, send the command directly to this service
            {
                stopIntent = new Intent(this, PlayerService.class); //sending command to this service
                stopIntent.setAction("action.action_stop_song");
                stopPIntent = PendingIntent.getService(this, (int) System.currentTimeMillis(), stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            notificationBuilder.addAction(R.drawable.ic_action_cancel, "Close", stopPIntent);
        }

        //show important notification
        startForeground(799, notificationBuilder.build());
    }

    /**
     * Creates a delayed handler that updates the activity with new data, it should be called once
     * when the player starts the playback
     */
    private void startProgressUpdates()
    {
        // The runnable re-posts itself every 1000 ms while mediaPlayer is non-null; releasing
        // the player removes it, so each player has one loop.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if(mediaPlayer != null) {
                    int val = mediaPlayer.getCurrentPosition();
                    Log.d(logTag, val+"");
                    broadcastProgress();
                    progressHandler.postDelayed(progressRunnable, 1000L);
                }
            }
        };

        // A Handler built without a Looper binds to the Looper of the calling thread, which here
        // is the thread running onPrepared.
        progressHandler = new Handler();
        //start the progress update, our delay loop
        progressHandler.postDelayed(progressRunnable, 1000L);
    }

}
