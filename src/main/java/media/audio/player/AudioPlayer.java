/*
 * Wraps one MediaPlayer in a process-wide instance and binds it to the music screen's views. init
 * must run before setSeekBar, setElapsedTimeView and setTotalTimeView, because each of them reads
 * the player at once. showPlaying and showPosition assume that the play, pause, seek-bar and
 * elapsed-time views are all set. While a track plays, a Runnable on the main thread refreshes the
 * seek bar and the elapsed text every 200 ms. pause, completion and release remove that Runnable.
 */
package media.audio.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;

/**
 * The one shared MediaPlayer of the music screen, bound to its views: the play view starts and
 * the pause view pauses (only the one that applies is shown), the seek bar follows the position
 * and seeks when dragged, and the two texts show the elapsed and total time (mm:ss).
 */
public class AudioPlayer {
    private static AudioPlayer instance;

    /**
     * Bound to the main looper, so the updater touches the views on the UI thread wherever it was
     * posted from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private ImageView playView;
    private ImageView pauseView;
    private SeekBar seekBar;
    private TextView elapsedTimeView;
    private TextView totalTimeView;

    /**
     * Posts itself again after each run, so it keeps going until removeCallbacks stops it.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            showPosition();
            handler.postDelayed(this, 200);
        }
    };

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /** Releases the previous track and prepares this one. */
    public void init(Context context, Uri uri) throws IOException {
        // Dropping the earlier player and its updater first means two tracks are never held at
        // once.
        release();
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(context, uri);
        // prepare blocks until the track is ready. If it throws, the IOException reaches the
        // caller and player stays null, because player is only assigned after prepare succeeds.
        mediaPlayer.prepare();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end of the track the updater stops, the final position is shown, and the
                // play view comes back.
                handler.removeCallbacks(progressUpdater);
                showPosition();
                showPlaying(false);
            }
        });
        player = mediaPlayer;
    }

    public void setPlayView(ImageView view) {
        playView = view;
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
    }

    public void setPauseView(ImageView view) {
        pauseView = view;
        pauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
    }

    public void setSeekBar(SeekBar bar) {
        seekBar = bar;
        // The range is in milliseconds, so a progress value is a position in the track.
        seekBar.setMax(player.getDuration());
        seekBar.setProgress(player.getCurrentPosition());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser filters out the setProgress calls made by showPosition; without it,
                // each refresh would seek the player again.
                if (fromUser && player != null) {
                    player.seekTo(progress);
                    showPosition();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    public void setElapsedTimeView(TextView view) {
        elapsedTimeView = view;
        elapsedTimeView.setText(formatTime(player.getCurrentPosition()));
    }

    public void setTotalTimeView(TextView view) {
        totalTimeView = view;
        totalTimeView.setText(formatTime(player.getDuration()));
    }

    public void play() {
        player.start();
        showPlaying(true);
        // Removing before posting keeps a single updater chain, even if play is tapped twice.
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    /** Does nothing without a prepared track. */
    public void pause() {
        if (player == null) {
            return;
        }
        player.pause();
        handler.removeCallbacks(progressUpdater);
        showPlaying(false);
    }

    /** Does nothing without a prepared track. */
    public void release() {
        handler.removeCallbacks(progressUpdater);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void showPlaying(boolean playing) {
        playView.setVisibility(playing ? View.GONE : View.VISIBLE);
        pauseView.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    private void showPosition() {
        seekBar.setProgress(player.getCurrentPosition());
        elapsedTimeView.setText(formatTime(player.getCurrentPosition()));
    }

    /**
     * Whole seconds, rounding down, and minutes are not turned into hours; for example, 65000 ms
     * gives 01:05 and 3725000 ms gives 62:05.
     */
    private static String formatTime(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
