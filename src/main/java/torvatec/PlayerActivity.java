/*
 * Shows a dialog-sized player for one track and mirrors the state reported by PlayerService. Taps
 * on play/pause, close and the seek bar are turned into intents started on PlayerService. The
 * service's broadcasts arrive at PlaybackReceiver, which reveals the controls and updates the
 * times and seek bar. For pause, resume and stop broadcasts from the notification, the receiver
 * sends the matching command back to the service. The receiver is registered in onStart and
 * unregistered in onStop, and the static isVisible flag set at those same points lets the service
 * decide whether notification buttons go through this activity or straight to itself.
 */
package torvatec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.soldenex.mediacast.R;

import model.Track;

import base.BaseActivity;

/**
 * Activity implementing player UI
 */

public class PlayerActivity extends BaseActivity {
    public String logTag = "PlayerActivity";

    /**
     * Static so PlayerService can read it without a reference to this activity; true only between
     * onStart and onStop.
     */
    public static boolean isVisible; //used to determine if this activity is visible, used to know if user closed this manually from notification

    private Track track;
    private PlaybackReceiver receiver; //receiver that will receive playing info such as progress and duration
    private boolean hasReceivedUpdate;

    private ImageView playPauseButton, closeButton;
    private TextView titleView, subtitleView;
    private ImageView albumArt;
    private SeekBar seekBar;
    private ProgressBar loadingIndicator;

    /**
     * Shared by the click handler, the receiver and updatePlayPauseIcon; it starts true from the
     * constructor and each progress broadcast overwrites it with the service's isPlaying value.
     */
    private boolean playing;

    public PlayerActivity() {
        playing = true;
    }


    /**
     * Shows the pause icon while playing and the play icon otherwise; the accent tint is reapplied
     * on each call.
     */
    private void updatePlayPauseIcon()
    {
        playPauseButton.setImageResource((playing ? R.drawable.ic_action_pause : R.drawable.ic_action_play));
        playPauseButton.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Turns milliseconds into mm:ss, dropping the fraction: 125400 becomes 125.4, then 125 s, 2
     * minutes and 5 seconds, giving "02:05". Minutes are not capped at 59, so 3725000 gives
     * "62:05".
     */
    private String formatTime(int progress)
    {
        double percent = progress / 1000.0; //to sec

        long seconds = (long) (percent);
        long minutes = TimeUnit.SECONDS.toMinutes(seconds);
        seconds = TimeUnit.SECONDS.toSeconds(seconds) - TimeUnit.MINUTES.toSeconds(minutes);

        return String.format("%02d:%02d", minutes, seconds);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // Keeps a touch outside the dialog-like window from finishing the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            this.setFinishOnTouchOutside(false);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Window width is 90% of the screen, e.g. 1080 px gives 972 px; height wraps the content.
        getWindow().setLayout((int)((double)metrics.widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);

        albumArt = (ImageView)findViewById(R.id.imv);
        titleView = (TextView)findViewById(R.id.tvTitle);
        subtitleView = (TextView)findViewById(R.id.tvSubtitle);
        seekBar = (SeekBar)findViewById(R.id.seekBar);
        playPauseButton = (ImageView)findViewById(R.id.imvPlayPause);
        closeButton = (ImageView)findViewById(R.id.imvTerminate);
        loadingIndicator = (ProgressBar)findViewById(R.id.progressBar);

        receiver = new PlaybackReceiver();
        // setupViews reads the title and subtitle of this track, so the "track" extra must be
        // present; the service's notification intent supplies it.
        track = (Track) getIntent().getSerializableExtra("track");

        albumArt.setImageResource(R.drawable.placeholder_audio);

        setupViews();
    }

    /**
     * Each send method starts PlayerService with an action string that must match exactly the one
     * onStartCommand compares; positions are in milliseconds, the same unit as the seek bar.
     */
    private void sendPauseCommand()
    {
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction("action.action_pause_song");
        startService(intent);
    }

    private void sendResumeCommand(int position)
    {
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction("action.resume.song");
        intent.putExtra("position", position);
        startService(intent);
    }

    private void sendSeekCommand(int position)
    {
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction("action.seekbar.change");
        intent.putExtra("position", position);
        startService(intent);
    }

    private void sendStopCommand()
    {
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction("action.action_stop_song");
        startService(intent);
    }

    private void setupViews()
    {
        titleView.setText(track.getTitle());
        final String author = track.getSubtitle();
        subtitleView.setText(author);

        // The listener sits on the surrounding frame, so the whole frame is tappable. The flag
        // flips at once, before any broadcast confirms it, and the next progress broadcast
        // overwrites it.
        findViewById(R.id.framePlayPause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!playing)
                {
                    sendResumeCommand(seekBar.getProgress());
                    playing = true;
                }
                else
                {
                    sendPauseCommand();
                    playing = false;
                }

                updatePlayPauseIcon();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The service is stopped before the activity closes, so playback does not continue
                // after closing.
                sendStopCommand();
                finish();
            }
        });

        //set filters
        loadingIndicator.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        closeButton.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            seekBar.getThumb().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        }

        // Seeking is sent only when the touch ends, so a drag produces one command. The receiver's
        // setProgress calls also reach onProgressChanged, which only logs.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Log.d(logTag, "SeekBar Prog Changed" + i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d(logTag, "SeekBar Stop Track Touch" + seekBar.getProgress());
                sendSeekCommand(seekBar.getProgress());
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Set here so notifications built from now on route their buttons through this activity's
        // receiver.
        isVisible = true;


        /* Getting receiver ready for listening to updates from service */
        IntentFilter filterUp = new IntentFilter();
        filterUp.addAction("action.UPDATE_PROGRESS_FROM_SERVICE");
        filterUp.addAction("action.STOP_SONG_FROM_SERVICE");
        filterUp.addAction("action.PAUSE_SONG_FROM_SERVICE");
        filterUp.addAction("action.RESUME_PLAY_FROM_SERVICE");

        // RECEIVER_NOT_EXPORTED limits delivery to this app's own broadcasts; the service sets its
        // package on each broadcast, so they still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filterUp, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filterUp);
    }

    @Override
    protected void onStop() {
        // Balances the registration made in onStart.
        if(receiver != null)
            unregisterReceiver(receiver); //must calling this to avoid crashes

        isVisible = false;
        super.onStop();
    }

    /**
     * Receiver for playback updates and commands sent by PlayerService
     */
    class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(logTag, "ricevuto");
            if(intent == null)
                return;

            // Any action first hides the loading indicator and shows the controls, so the spinner
            // stays until the first broadcast arrives.
            hasReceivedUpdate = true;
            //no longer show loading layout, show gui
            seekBar.setVisibility(View.VISIBLE);
            findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
            findViewById(R.id.commandsLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.tvTotalProgress).setVisibility(View.VISIBLE);
            findViewById(R.id.tvActualProgress).setVisibility(View.VISIBLE);

            // getAction is assumed to be non-null here.
            if (intent.getAction().equals("action.UPDATE_PROGRESS_FROM_SERVICE")) {
                // Missing extras default to 0, which formats as "00:00".
                int progress = intent.getIntExtra("progress", 0);
                int max = intent.getIntExtra("max", 0);
                playing = intent.getBooleanExtra("isPlaying", false);
                Log.d(logTag, "" + intent.getIntExtra("progress", 0));
                ((TextView)findViewById(R.id.tvActualProgress)).setText(formatTime(progress));
                ((TextView)findViewById(R.id.tvTotalProgress)).setText(formatTime(max));

                // The max is set before the progress so the new position is not clamped against an
                // older, smaller max.
                seekBar.setMax(max);
                seekBar.setProgress(progress);

                updatePlayPauseIcon();
            }
            else if(intent.getAction().equals("action.STOP_SONG_FROM_SERVICE"))
            {
                // A stop from the notification arrives here only while the activity is visible; it
                // forwards the stop to the service and closes.
                sendStopCommand();
                finish();
            }
            else if(intent.getAction().equals("action.PAUSE_SONG_FROM_SERVICE"))
            {
                // The UI state is updated before the pause command is forwarded, so the icon
                // changes without waiting for the next progress broadcast.
                playing = false;
                updatePlayPauseIcon();
                sendPauseCommand();
            }
            else if(intent.getAction().equals("action.RESUME_PLAY_FROM_SERVICE"))
            {
                playing = true;
                updatePlayPauseIcon();
                // Resumes at the seek bar's position, which is the last progress received or a
                // position the user dragged to.
                sendResumeCommand(seekBar.getProgress());
            }
        }
    }

}
