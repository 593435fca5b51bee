/*
 * Loads one audio file, draws its waveform between a draggable start and end marker, plays parts
 * of it, and writes the selected range to a new file that is added to the MediaStore and handed to
 * the application as the selected audio. onCreate binds the views and calls loadTrack, whose two
 * background threads prepare a MediaPlayer and decode an AudioFile; each thread posts its result
 * back through the shared Handler. Selection bounds, scroll offset and playback cursor are all
 * kept in waveform pixels at the current zoom, and are converted to milliseconds, seconds or
 * frames only for playback and saving. updateViews is the one place that pushes this state into
 * the waveform and the two markers; the touch, fling, marker and zoom callbacks change the fields
 * and then call it. A native ad is also shown in a separate container when the network is
 * available.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.music;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import video.maker.effect.photo.editor.data.model.AudioTrack;
import audio.toolkit.core.engine.media.data.sound.AudioFile;

import dravotix.photo.animation.effect.photoeditor.appdata.Utill.AdHelper;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.MyApplication;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.StorageConstants;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

/**
 * Acts as the listener for both marker views and the waveform view, so every drag, scroll, fling
 * and layout event arrives in the callbacks below. The marker callbacks tell the two markers apart
 * by comparing the view with startMarker and endMarker.
 */
@SuppressLint({"WrongConstant"})
public class Crop_cutteraudio_activity extends AppCompatActivity
        implements MarkerViewCutter.MarkerListener, WaveformView.WaveformListener {
    // Static, so it is shared by every instance of the screen; when it is set, onSoundFileLoaded
    // starts playback from the selection start as soon as decoding completes.
    public static boolean autoSeekEnabled;
    public WaveformView waveformView;
    public File audioFile;
    public ProgressDialog progressDialog;
    public MarkerViewCutter startMarker;
    public MarkerViewCutter endMarker;
    public TextView startText;
    public TextView endText;
    public Handler handler;
    // True between a successful startPlayback and the next pausePlayback. startPlayback toggles on
    // it, and most touch callbacks pause when it is set.
    public boolean playing;
    // Set before decoding starts and returned by the decode progress listener, so clearing it
    // through the progress dialog's cancel or onDestroy tells the decoder to stop. It is checked
    // again after decoding to choose between showing the waveform and finishing.
    public boolean loading;
    // Selection start in waveform pixels at the current zoom; it is converted to time only through
    // waveformView.
    public int startPos;
    // Selection end in waveform pixels, the counterpart of startPos; the marker callbacks keep it
    // within 0..maxOffset.
    public int endOffset;
    Button audioNameButton;
    ImageView backButton;
    ImageView saveButton;
    ImageView zoomInButton;
    ImageView zoomOutButton;
    ImageView backgroundView;
    RelativeLayout waveLayout, adContainer;
    TextView fileDetailText;
    Context context;
    boolean initialized = false;
    FileSelectFragment fileSelectFragment;
    String fileDetails = "";
    private boolean userDragging;
    private boolean dragging;
    public boolean startMarkerVisible;
    public boolean endMarkerVisible;
    public String audioSource;
    private String audioPath;
    private String audioTitle;
    private String artistName;
    // Wall-clock time of the last progress-bar update, used to limit updates to one per 100 ms.
    public long lastProgressTime;
    // Last values written to the start and end text fields. A value of -1 differs from every real
    // offset, so it forces the next updateRunnable pass to rewrite both fields.
    public int lastStartOffset;
    public int lastEndOffset;
    // Time of the last scroll touch-down, taken from nowMillis; onScrollEnd treats a release
    // within 300 ms as a tap.
    private long touchDownTime;
    private int offsetAtDrag;
    // Bounds captured when a marker touch starts, so onMarkerDrag can add the total finger
    // movement to them.
    private int startOffsetAtDrag;
    private int endOffsetAtDrag;
    private float dragStartX;
    public AudioFile soundFile;
    // Playback range in milliseconds, chosen by startPlayback; updateViews pauses once the player
    // position reaches playEndPos.
    public int playStartPos;
    // Milliseconds added to the player's position to map it onto the file's timeline. It is zero
    // whenever the whole file is loaded into the player.
    private int playStartShift;
    public int playEndPos;
    // Result of SeekTestHelper.canSeekAccurately, written by the loader thread; startPlayback
    // checks it before it uses byte offsets.
    public boolean seekTestPassed;
    public MediaPlayer mediaPlayer;
    private float density;
    // Top margin of the start marker: 10 dp converted to pixels, for example 20 px at density 2.0.
    private int markerMarginPx;
    // Largest waveform pixel at the current zoom, used as the upper clamp for both the selection
    // and the scroll offset.
    private int maxOffset;
    // Waveform pixel shown at the left edge of the view.
    private int viewOffset;
    // Pixel the view is moving toward; when there is no fling, updateViews moves viewOffset toward
    // it a step at a time.
    private int targetOffset;
    // Remaining fling speed; updateViews uses up part of it on each pass until it reaches zero.
    private int flingVelocity;
    // Measured width of the waveform view, refreshed in onWaveformLayout; half of it is subtracted
    // from a pixel to center that pixel in the view.
    private int waveformWidth;
    private ImageView playButton;
    private ImageView rewButton;
    private ImageView ffwdButton;
    private AlertDialog alertDialog;
    private UnifiedNativeAd nativeAd;
    // While playing, jumps 5 s ahead but never past playEndPos; for example, at 58 000 ms with
    // playEndPos 60 000 ms it seeks to 60 000. While stopped, it focuses the end marker and treats
    // it as released, which scrolls the view to center on it.
    private View.OnClickListener ffwdListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (playing) {
                int i = mediaPlayer.getCurrentPosition() + 5000;
                if (i > playEndPos) {
                    i = playEndPos;
                }
                mediaPlayer.seekTo(i);
                return;
            }
            endMarker.requestFocus();
            onMarkerReleased(endMarker);
        }
    };
    // Toggles playback: startPlayback pauses when already playing, and otherwise plays from the
    // selection start.
    private View.OnClickListener playListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startPlayback(startPos);
        }
    };
    // Mirror of the fast-forward listener. While playing, it jumps 5 s back but not before
    // playStartPos; while stopped, it focuses the start marker and scrolls the view to it.
    private View.OnClickListener rewListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (playing) {
                int i = mediaPlayer.getCurrentPosition() - 5000;
                if (i < playStartPos) {
                    i = playStartPos;
                }
                mediaPlayer.seekTo(i);
                return;
            }
            startMarker.requestFocus();
            onMarkerReleased(startMarker);
        }
    };
    // While playing, moves the selection start to the current playback position, converted from
    // milliseconds to pixels.
    private View.OnClickListener markStartListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (playing) {
                startPos = waveformView.millisecsToPixels(mediaPlayer.getCurrentPosition());
                updateViews();
            }
        }
    };

    // While playing, moves the selection end to the current playback position and then pauses.
    private View.OnClickListener markEndListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (playing) {
                endOffset = waveformView.millisecsToPixels(mediaPlayer.getCurrentPosition());
                updateViews();
                pausePlayback();
            }
        }
    };
    // Lets the user type a bound in seconds. Only the field that has focus is parsed, so text that
    // updateRunnable writes into the other field does not feed back; for example, typing "1.5"
    // sets the bound to secondsToPixels(1.5). Text that is not a number, including an empty field,
    // leaves the bound unchanged.
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            if (startText.hasFocus()) {
                try {
                    startPos = waveformView.secondsToPixels(Double.parseDouble(startText.getText().toString()));
                    updateViews();
                } catch (NumberFormatException e) {}
            }
            if (endText.hasFocus()) {
                try {
                    endOffset = waveformView.secondsToPixels(Double.parseDouble(endText.getText().toString()));
                    updateViews();
                } catch (NumberFormatException e) {}
            }
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }
    };
    // Runs every 100 ms on the handler and copies changed selection bounds into the two text
    // fields. A field that has focus is skipped, so text the user is typing is not overwritten.
    public Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if ((startPos != lastStartOffset) && (!startText.hasFocus()))
            {
                startText.setText(formatOffsetTime(startPos));
                lastStartOffset = startPos;
            }
            if ((endOffset != lastEndOffset) && (!endText.hasFocus()))
            {
                endText.setText(formatOffsetTime(endOffset));
                lastEndOffset = endOffset;
            }
            // Reposts itself until onDestroy removes it.
            handler.postDelayed(updateRunnable, 100L);
        }
    };

    // Centers the view on the selection start and redraws; moveOffsetToStart below only sets the
    // target and leaves the redraw to its caller.
    private void scrollToStartMarker()
    {
        scrollToOffset(startPos - waveformWidth / 2);
    }

    private void moveOffsetToStart()
    {
        setTargetOffset(startPos - waveformWidth / 2);
    }

    // Formats a non-negative time as seconds with two decimals, building the text from whole and
    // hundredth parts instead of a format pattern.
    private String formatSeconds(double seconds)
    {
        int wholeSeconds = (int)seconds;
        // Rounds the fraction to hundredths. If rounding reaches 100, the whole second is carried.
        // For example, 3.996 gives wholeSeconds = 3 and hundredths = 100, which becomes
        // wholeSeconds = 4 and hundredths = 0, printed "4.00". 2.05 gives hundredths = 5, printed
        // "2.05" through the ".0" branch.
        int hundredths = (int)(0.5D + 100.0D * (seconds - wholeSeconds));
        if (hundredths >= 100) {
            wholeSeconds += 1;
            hundredths -= 100;
            if (hundredths < 10) {
                hundredths *= 10;
            }
        }
        if (hundredths < 10) {
            return wholeSeconds + ".0" + hundredths;
        }
        return wholeSeconds + "." + hundredths;
    }

    // Runs on the main thread once decoding succeeds. It hands the decoded file to the waveform,
    // resets scroll and fling state, sets the selection, and fills the detail line with file type,
    // sample rate, average bitrate and total length in seconds.
    public void onSoundFileLoaded() {
        this.waveformView.setSoundFile(this.soundFile);
        this.waveformView.applyDensity(this.density);
        this.maxOffset = this.waveformView.maxPos();
        this.lastStartOffset = -1;
        this.lastEndOffset = -1;
        this.userDragging = false;
        this.viewOffset = 0;
        this.targetOffset = 0;
        this.flingVelocity = 0;
        initPositions(this.maxOffset);
        // Keeps the selection end within the waveform.
        if (this.endOffset > this.maxOffset) {
            this.endOffset = this.maxOffset;
        }
        this.fileDetails = this.soundFile.getFiletype() + ", " + this.soundFile.getSampleRate() + " Hz, " + this.soundFile.getAvgBitrateKbps() + " kbps, " + formatOffsetTime(this.maxOffset) + " " + getResources().getString(R.string.time_seconds);
        this.fileDetailText.setText(this.fileDetails);
        updateViews();
        if (autoSeekEnabled) {
            startPlayback(startPos);
        }
    }

    @Override
    public void onWaveformEmpty() {
    }

    // Clears the drag flag so onWaveformLayout may resume easing, then redraws.
    @Override
    public void onWaveformIdle() {
        this.dragging = false;
        updateViews();
    }

    // Shared error path for read, write and format failures. The first text is only a label; the
    // second is the message the dialog shows.
    public void onWriteError(CharSequence paramCharSequence1, CharSequence paramCharSequence2, Exception e) {
        showResultDialog(e, paramCharSequence2);
    }

    /**
     * Adds the saved file to the MediaStore, hands it to the application and
     * finishes with a positive result.
     */
    public void addToMediaStore(CharSequence title, String path, File file, int durationMS)
    {

        // Runs on the main thread after saveSelection's worker has written the file. The values
        // use MediaStore audio column names, with the size read from the written file and the
        // artist taken from a string resource; the content URI returned by the insert is put into
        // the result intent.
        long size = file.length();
        String artist = String.valueOf(getResources().getText(R.string.artist_name));
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("title", title.toString());
        values.put("_size", size);
        values.put("mime_type", "audio/mpeg");

        values.put("artist", artist);
        values.put("duration", durationMS);
        values.put("is_music", true);
        setResult(RESULT_OK, new Intent().setData(getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(path), values)));
        // The new file also becomes the application's selected audio, with the cut length as its
        // duration; for example, a 12 000 to 30 000 ms selection gives 18 000.
        AudioTrack bgMusic = new AudioTrack();
        bgMusic.path = path;
        bgMusic.duration = durationMS;
        MyApplication.getInstance().setSelectedAudio(bgMusic);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("result", true);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    // Reads "pos", the audio path, and "name", the label for the name button, from the launching
    // intent. It then binds every view and listener, starts the text refresh loop, and starts
    // loading the file. All of this is in one try block, so an exception such as an intent without
    // extras is printed and the rest of the setup is skipped.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_cutteraudio_activity);
        this.initialized = true;
        this.context = this;
        try {
            Intent i = getIntent();
            final String pos = i.getExtras().getString("pos");
            String name = i.getExtras().getString("name");
            this.waveLayout = (RelativeLayout) findViewById(R.id.ll_wave2);
            this.waveLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (initialized) {
                        showHelpDialog();
                    }
                }
            });
            this.backButton = (ImageView) findViewById(R.id.btnBack);
            this.fileDetailText = (TextView) findViewById(R.id.txt_filedetail);
            this.zoomOutButton = (ImageView) findViewById(R.id.img_zoom_out);
            this.zoomInButton = (ImageView) findViewById(R.id.img_zoon_in);
            this.backgroundView = (ImageView) findViewById(R.id.bkgnd);
            this.audioNameButton = (Button) findViewById(R.id.txt_audioname);
            this.audioNameButton.setText(name);
            this.saveButton = (ImageView) findViewById(R.id.btnsaveData);
            // Playback is paused before saving. Without a source path, only a toast is shown.
            this.saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playing) {
                        pausePlayback();
                    }
                    if (audioSource == null) {
                        Toast.makeText(context, "Please Select Audio", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        saveCurrentSelection();
                        return;
                    }
                }
            });
            // After zooming, the waveform and both markers are invalidated so they redraw at the
            // new scale.
            this.zoomOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    zoomOut();
                    waveformView.invalidate();
                    endMarker.invalidate();
                    startMarker.invalidate();
                }
            });
            this.zoomInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    zoomIn();
                    waveformView.invalidate();
                    endMarker.invalidate();
                    startMarker.invalidate();
                }
            });
            this.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            this.mediaPlayer = null;
            this.playing = false;
            this.soundFile = null;
            this.dragging = false;
            // The handler is created on the main thread, so every runnable posted to it, including
            // those from the loader and writer threads, runs on the main thread. It must exist
            // before updateRunnable is first posted.
            this.handler = new Handler();
            this.handler.postDelayed(this.updateRunnable, 100L);
            findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            this.density = displayMetrics.density;
            this.markerMarginPx = (int)(10.0F * this.density);
            this.startText = findViewById(R.id.starttext);
            this.startText.addTextChangedListener(this.textWatcher);
            this.endText = findViewById(R.id.endtext);
            this.endText.addTextChangedListener(this.textWatcher);
            this.playButton = findViewById(R.id.play);
            this.playButton.setOnClickListener(this.playListener);
            this.rewButton = findViewById(R.id.rew);
            this.rewButton.setOnClickListener(this.rewListener);
            this.ffwdButton = findViewById(R.id.ffwd);
            this.ffwdButton.setOnClickListener(this.ffwdListener);
            // Can run before the waveform is bound because it only touches playButton.
            updatePlayButton();

            this.waveformView = findViewById(R.id.waveform);
            this.waveformView.setListener(this);
            this.maxOffset = 0;
            this.lastStartOffset = -1;
            this.lastEndOffset = -1;
            if (this.soundFile != null) {
                this.waveformView.setSoundFile(this.soundFile);
                this.waveformView.applyDensity(this.density);
                this.maxOffset = this.waveformView.maxPos();
            }
            // Marker ids 0 and 1 tag the start and the end. Both markers are focusable so the
            // rewind and fast-forward buttons can move focus to them.
            this.startMarker = findViewById(R.id.startmarker);
            this.startMarker.setListener(this);
            this.startMarker.setAlpha(255);
            this.startMarker.setFocusable(true);
            this.startMarker.setFocusableInTouchMode(true);
            this.startMarker.setMarkerId(0);
            this.startMarkerVisible = true;
            this.endMarker = findViewById(R.id.endmarker);
            this.endMarker.setListener(this);
            this.endMarker.setAlpha(255);
            this.endMarker.setFocusable(true);
            this.endMarker.setFocusableInTouchMode(true);
            this.endMarker.setMarkerId(1);
            this.endMarkerVisible = true;
            // Draws with maxOffset 0, since nothing has been decoded yet.
            updateViews();
            this.backgroundView.setBackgroundColor(getResources().getColor(R.color.waveform_selected_bkgnd_overlay_orange));
            this.waveLayout.setVisibility(View.GONE);
            this.initialized = false;
            this.audioSource = pos;

            // Returns at once, because no player exists yet and -1 is rejected anyway.
            startPlayback(-1);
            // Loading runs on background threads; the waveform appears later through
            // onSoundFileLoaded.
            loadTrack(pos);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The ad container is set up outside the try block, so this runs even if the setup above
        // failed.
        adContainer = (RelativeLayout) findViewById(R.id.nativeView);
        // Load the Ads
        if (AdHelper.isNetworkAvailable())
        {
            adContainer.setVisibility(View.VISIBLE);
            loadAdIfNeeded ( true, false);
        }else{
            Toast.makeText(this, "Please Connect to Internet...!",Toast.LENGTH_SHORT).show();
        }
    }

    // Returns the extension including the dot, for example ".mp3" for "/music/song.mp3". A path
    // with no dot makes lastIndexOf return -1, and substring then throws
    // StringIndexOutOfBoundsException.
    private String fileExtension(String path) {
        return path.substring(path.lastIndexOf('.'));
    }

    /**
     * Writes the selected range of the audio to a new file in a background thread.
     */
    private void saveSelection(CharSequence title, final int startTime, final int endTime) {
        // Progress while the source is read again is ignored; returning true lets the decode run
        // to the end.
        AudioFile.AudioProgressListener listener = new AudioFile.AudioProgressListener() {
            @Override
            public boolean reportProgress(double fractionComplete) {
                return true;
            }
        };
        // The source is decoded again so that soundFile reflects the file being cut. If create
        // throws, the trace is printed and the earlier soundFile is kept.
        audioPath = audioSource;
        audioFile = new File(audioPath);
        try {
            soundFile = AudioFile.create(audioFile.getAbsolutePath(), listener);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (soundFile != null) {
            waveformView.setSoundFile(soundFile);
        }
        // The output name is the title plus the source's extension; for example, "temp" and ".mp3"
        // give "temp.mp3" in the output directory.
        final String outputPath = buildOutputPath(title, fileExtension(audioPath));
        if (outputPath == null) {
            showErrorResId(new Exception(), R.string.no_unique_filename);
            return;
        }
        // The times arrive in milliseconds and are turned into waveform pixels, then seconds, then
        // frames, so the written range lines up with the frame grid the waveform uses. The length
        // given to writeFile is a frame count, not an end frame.
        final int durationMS = endTime - startTime;
        final int startPixel = waveformView.millisecsToPixels(startTime);
        final int endPixel = waveformView.millisecsToPixels(endTime);
        final double startSeconds = waveformView.pixelsToSeconds(startPixel);
        final double endSeconds = waveformView.pixelsToSeconds(endPixel);
        final int startFrame = waveformView.secondsToFrames(startSeconds);
        final int endFrame = waveformView.secondsToFrames(endSeconds);

        // Save the sound file in a background thread
        Thread thread = new Thread() {
            @Override
            public void run() {
                final File outputFile = new File(outputPath);
                try {
                    // Runs off the main thread, so every UI step below is posted to the handler.
                    soundFile.writeFile(outputFile, startFrame, endFrame - startFrame);

                    // Successfully wrote file.  Now add to the MediaStore
                    class AlwaysContinueListener implements AudioFile.AudioProgressListener {
                        @Override
                        public boolean reportProgress(double fractionComplete) {
                            return true;
                        }
                    }
                    AudioFile.create(outputPath, new AlwaysContinueListener());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            addToMediaStore("charSequence", outputPath, outputFile, durationMS);
                        }
                    });
                } catch (final Exception e) {
                    final CharSequence message;
                    final Exception error;
                    // A full-disk failure is recognized by its exception message and reported with
                    // its own text and no exception. Any other failure passes the exception on so
                    // its trace is logged.
                    if ("No space left on device".equals(e.getMessage())) {
                        error = null;
                        message = getResources().getText(R.string.no_space_error);
                    } else {
                        error = e;
                        message = getResources().getText(R.string.write_error);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onWriteError("WriteError", message, error);
                        }
                    });
                }
            }
        };
        thread.start();
    }

    /**
     * @param outputFileBaseName
     * @param extension
     * @return The path in the output directory named outputFileBaseName plus
     * extension; an existing file of that name is deleted first.
     */
    private String buildOutputPath(CharSequence outputFileBaseName, String extension) {
        // mkdirs creates any missing parent directories and does nothing when the directory
        // already exists.
        StorageConstants.outputDir.mkdirs();

        File f = new File(StorageConstants.outputDir, outputFileBaseName + extension);

        // An earlier output with the same name is removed, so each save replaces it.
        if (f.exists()) {
            StorageConstants.deleteFile(f);
        }

        return f.getAbsolutePath();
    }

    /**
     * Shows a result dialog with the given error string resource.
     */
    private void showErrorResId(Exception e, int errorStringId) {
        CharSequence finalErrorMessage = getResources().getText(errorStringId);
        showResultDialog(e, finalErrorMessage);
    }

    // With an exception, this logs the message and stack trace, gives the dialog a failure title
    // and sets RESULT_CANCELED. Without one, it logs the message and gives the dialog a success
    // title. The dialog cannot be dismissed by back or an outside touch, and its button finishes
    // the activity in both cases.
    private void showResultDialog(Exception e, CharSequence finalMessage) {
        CharSequence title = null;
        if (e != null) {
            Log.e("Ringdroid", "Error: " + finalMessage);
            Log.e("Ringdroid", stackTraceToString(e));
            title = getResources().getText(R.string.alert_title_failure);
            setResult(RESULT_CANCELED, new Intent());
        } else {
            Log.v("Ringdroid", "Success: " + finalMessage);
            title = getResources().getText(R.string.alert_title_success);
        }

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(finalMessage)
                .setPositiveButton(
                R.string.alert_ok_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int whichButton) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Returns the stack trace of the exception as text.
     */
    private String stackTraceToString(Exception exception) {
        // The PrintWriter writes into the StringWriter's buffer, so the whole trace, including
        // causes, comes back as one string.
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        exception.printStackTrace(printWriter);
        return writer.toString();
    }
    // The first call shows the com.facebook.ads native ad through AdHelper. If that ad reports an
    // error, the method calls itself with (false, true), which loads a Google Mobile Ads native ad
    // instead. An exception while starting either ad hides the container.
    private void loadAdIfNeeded(boolean nativeAdMobAdLoaded, boolean permitNativeAdMobAd) {

        try {
            // Decide whether to show the ad
            if (nativeAdMobAdLoaded) {
                AdHelper.showNativeAd(this, adContainer, new NativeAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadAdIfNeeded(false, true);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }
                });
            } else if (permitNativeAdMobAd) {
                loadNativeAd();
            }
        } catch (Exception e) {
            adContainer.setVisibility(View.GONE);
        }
    }

    // Connects the inflated layout's views to the ad view and fills them from the ad. A missing
    // call to action is made INVISIBLE and keeps its space, while a missing icon is set to GONE.
    // setNativeAd is called only after the views are assigned and filled.
    private void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
        // The video callbacks add nothing beyond the default behavior.
        VideoController vc = nativeAd.getVideoController();
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }
    // Builds a loader for one unified native ad with default video options. On each load, the
    // previous ad is destroyed before the reference is replaced, a new ad view is inflated and
    // bound, and the container's old children are removed so only the new ad shows. A load failure
    // hides the container.
    private void loadNativeAd()
    {

        AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_ADMOB_NATIVE_AD_UNIT_ID");

        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        if (nativeAd != null) {
                            nativeAd.destroy();
                        }
                        nativeAd = unifiedNativeAd;
                        RelativeLayout container =
                                findViewById(R.id.nativeView);
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                                .inflate(R.layout.nativeads_admob, null);
                        bindNativeAd(unifiedNativeAd, adView);
                        container.removeAllViews();
                        container.addView(adView);
                    }

                });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
               adContainer.setVisibility(View.GONE);
                Log.v("fail","fail");
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());

    }


    @Override
    public void onDestroy() {
        // Clearing loading makes the decode listener return false, which stops a decode still in
        // progress. The dialogs are dismissed so they do not outlive the activity's window; the
        // progress dialog stays set, since a decode still running dismisses it too.
        this.loading = false;
        if (handler != null) {
            handler.removeCallbacks(updateRunnable);
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }


        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        if (mediaPlayer != null) {

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // The native ad is released together with the screen.
        if(nativeAd != null)
            nativeAd.destroy();

        super.onDestroy();
    }

    // Entry point used by onCreate; the string is the file path.
    public void loadTrack(String pos) {
        loadAudioFile(pos);

    }

    // Sets the title to the track's title, followed by " - artist" when an artist is present, and
    // shows a cancelable progress dialog. It then starts two threads: one runs the seek test and
    // prepares a MediaPlayer, and the other decodes the AudioFile that feeds the waveform. Their
    // results reach the main thread only through handler posts.
    private void loadAudioFile(String pos) {
        this.audioPath = pos;
        this.audioFile = new File(this.audioPath);
        TrackInfo trackInf = new TrackInfo(this, audioPath);
        this.audioTitle = trackInf.title;
        this.artistName = trackInf.artist;
        String titleLabel = this.audioTitle;
        if ((this.artistName != null) && (this.artistName.length() > 0)) {
            titleLabel = titleLabel + " - " + this.artistName;
        }
        setTitle(titleLabel);
        this.lastProgressTime = System.currentTimeMillis();
        this.loading = true;
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setTitle(R.string.progress_dialog_loading);
        this.progressDialog.setCancelable(true);
        // Canceling the dialog clears loading. The progress listener returns that flag to the
        // decoder, and a decode that finishes with the flag cleared finishes the activity.
        this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loading = false;
            }
        });
        this.progressDialog.show();
        AudioFile.AudioProgressListener listener = new AudioFile.AudioProgressListener() {
            @Override
            public boolean reportProgress(double fractionComplete) {
                long now = System.currentTimeMillis();
                // Updates the bar at most once per 100 ms, scaling the fraction to the dialog's
                // maximum; for example, 0.42 with a maximum of 100 gives 42.
                if (now - lastProgressTime > 100L) {
                    progressDialog.setProgress(
                            (int) (progressDialog.getMax() * fractionComplete));
                    lastProgressTime = now;
                }

                return loading;
            }
        };
        this.seekTestPassed = false;
        Thread t = new Thread() {
            @Override
            public void run() {
                // The seek test reads and writes the activity's private preferences.
                seekTestPassed = SeekTestHelper.canSeekAccurately(getPreferences(MODE_PRIVATE));
                System.out.println("Seek test done, creating media player.");
                try {
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(audioFile.getAbsolutePath());
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.prepare();
                    // mediaPlayer is assigned only after prepare succeeds, on the main thread.
                    // Until then it stays null, and startPlayback does nothing. A screen closed
                    // meanwhile had nothing to release in onDestroy, so the player is released here.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed()) {
                                player.release();
                            } else {
                                mediaPlayer = player;
                            }
                        }
                    });
                } catch (IOException e) {
                    // A player that fails to prepare is reported as a read error, and dismissing
                    // that dialog finishes the activity.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            onWriteError("ReadError", getResources().getText(R.string.read_error), e);
                        }
                    };
                    handler.post(runnable);
                }
            }
        };
        t.start();
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    soundFile = AudioFile.create(audioFile.getAbsolutePath(), listener);
                    // A null result means the file type was not recognized. The message names the
                    // extension when there is one; for example, "Song.MP3" is lowercased and split
                    // on dots to give "mp3". A name with no dot gets the no-extension message
                    // instead.
                    if (soundFile == null) {
                        progressDialog.dismiss();

                        String name = audioFile.getName().toLowerCase(Locale.ENGLISH);
                        String[] components = name.split("\\.");
                        final String errorMessage;
                        if (components.length < 2) {
                            errorMessage = getResources().getString(R.string.no_extension_error);
                        } else {
                            errorMessage = getResources().getString(R.string.bad_extension_error) + " " + components[components.length - 1];
                        }
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                onWriteError("UnsupportedExtension", errorMessage, new Exception());
                            }
                        };
                        handler.post(runnable);
                        return;
                    }

                    progressDialog.dismiss();
                    // If loading was cleared while decoding, the activity finishes instead of
                    // showing the waveform.
                    if (loading) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                onSoundFileLoaded();
                            }
                        };
                        handler.post(runnable);
                    } else {
                        finish();
                    }
                } catch (Exception e) {
                    // Any decode failure dismisses the progress dialog and is reported as a read
                    // error on the main thread.
                    progressDialog.dismiss();
                    e.printStackTrace();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            onWriteError("ReadError", getResources().getText(R.string.read_error), e);
                        }
                    };
                    handler.post(runnable);
                    return;
                }
            }
        };
        thread.start();
    }

    // Acts as a toggle: when already playing, it pauses and returns. Otherwise it plays from pixel
    // pos to an end chosen by where pos lies. Before the selection, playback stops at the
    // selection start; past the selection end, it plays to the end of the file; inside the
    // selection, it stops at the selection end. For example, with a selection from pixel 100 to
    // 400, a tap at 50 plays up to 100 and a tap at 450 plays to maxOffset.
    public synchronized void startPlayback(int pos) {
        if (this.playing) {
            pausePlayback();
            return;
        }
        // Nothing happens before the MediaPlayer is prepared, or for the -1 sentinel.
        if ((this.mediaPlayer == null) || (pos == -1)) {
            return;
        }
        try {
            this.playStartPos = this.waveformView.pixelsToMillisecs(pos);
            if (pos < this.startPos) {
                this.playEndPos = this.waveformView.pixelsToMillisecs(this.startPos);
            } else if (pos > this.endOffset) {
                this.playEndPos = this.waveformView.pixelsToMillisecs(this.maxOffset);
            } else {
                this.playEndPos = this.waveformView.pixelsToMillisecs(this.endOffset);
            }
            this.playStartShift = 0;
            int startFrame = this.waveformView.secondsToFrames(this.playStartPos * 0.001);
            int endFrame = this.waveformView.secondsToFrames(this.playEndPos * 0.001);
            // Byte offsets of the frames nearest the playback bounds; a negative value means the
            // file gives no usable offset for that frame.
            final int startByteOffset = this.soundFile.getSeekableFrameOffset(startFrame);
            final int endByteOffset = this.soundFile.getSeekableFrameOffset(endFrame);

            if (this.seekTestPassed && (startByteOffset >= 0) && (endByteOffset >= 0)) {
                // The subset of the file is prepared first and then replaced by the whole file again.
                this.mediaPlayer.reset();
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                FileInputStream subsetInputStream = new FileInputStream(this.audioFile.getAbsolutePath());
                this.mediaPlayer.setDataSource(subsetInputStream.getFD(), startByteOffset, endByteOffset - startByteOffset);
                subsetInputStream.close();
                this.mediaPlayer.prepare();
                this.playStartShift = this.playStartPos;
                System.out.println("Exception trying to play file subset");
                this.mediaPlayer.reset();
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                this.mediaPlayer.setDataSource(this.audioFile.getAbsolutePath());
                this.mediaPlayer.prepare();
                this.playStartShift = 0;
            }
            // Reaching the end of the data also pauses, which resets the playback position and the
            // button.
            this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public synchronized void onCompletion(MediaPlayer mp) {
                pausePlayback();
                }
            });
            this.playing = true;
            // With no shift, the player holds the whole file, so it seeks straight to the start
            // time.
            if (this.playStartShift == 0) {
                this.mediaPlayer.seekTo(this.playStartPos);
            }
            this.mediaPlayer.start();
            updateViews();
            updatePlayButton();
            return;
        } catch (Exception e) {
            // Any failure while preparing or starting shows the play error dialog, which finishes
            // the activity when dismissed.
            showErrorResId(e, R.string.play_error);
        }
    }

    // Can be called in any state, including before the player exists. The pause is skipped unless
    // the player is actually playing, but the waveform's playback position, the flag and the
    // button are reset every time.
    public synchronized void pausePlayback() {

        if ((this.mediaPlayer != null) && (this.mediaPlayer.isPlaying())) {
            this.mediaPlayer.pause();
        }
        this.waveformView.setPlayback(-1);
        this.playing = false;

        updatePlayButton();

    }

    private void initPositions(int maxOffset) {
        this.startPos = this.waveformView.secondsToPixels(0.0D);
        this.endOffset = this.waveformView.secondsToPixels(maxOffset);

    }

    private void scrollToOffset(int offsetCenter) {
        setTargetOffset(offsetCenter);
        updateViews();
    }

    private void moveOffsetToEnd() {
        setTargetOffset(this.endOffset - this.waveformWidth / 2);
    }

    private void scrollToEndMarker() {
        scrollToOffset(this.endOffset - this.waveformWidth / 2);
    }

    // Does nothing while the user is dragging, so automatic scrolling does not fight the drag. The
    // target is clamped so its center stays within the waveform and it is never negative. The
    // lower clamp runs last, so a waveform shorter than half the view gives 0. For example, with
    // maxOffset 1000 and width 600, a request for 900 becomes 700.
    private void setTargetOffset(int order) {
        if (this.userDragging) {
            return;
        }
        this.targetOffset = order;
        if (this.targetOffset + this.waveformWidth / 2 > this.maxOffset) {
            this.targetOffset = (this.maxOffset - this.waveformWidth / 2);
        }
        if (this.targetOffset < 0) {
            this.targetOffset = 0;
        }
    }

    // Clamps a pixel position into 0..maxOffset; for example, -5 gives 0, and 1200 with maxOffset
    // 1000 gives 1000.
    private int clampOffset(int corner) {
        if (corner < 0) {
            corner = 0;
        } else if (corner > this.maxOffset) {
            corner = this.maxOffset;
        }
        return corner;
    }

    // Shows pause while playing and play otherwise, each with a matching content description for
    // accessibility.
    private void updatePlayButton() {
        if (this.playing) {
            this.playButton.setImageResource(R.drawable.pause);
            this.playButton.setContentDescription(getResources().getText(R.string.stop));
        } else {
            this.playButton.setImageResource(R.drawable.playback);

            this.playButton.setContentDescription(getResources().getText(R.string.play));
        }
    }

    // Milliseconds from System.nanoTime, which is monotonic, so tap timing is not affected by
    // changes to the wall clock.
    private long nowMillis() {
        return System.nanoTime() / 1000000L;
    }

    // Shows the help layout in an untitled dialog with a transparent window background; the title
    // feature has to be requested before setContentView.
    public void showHelpDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_audio);
        dialog.show();

        dialog.findViewById(R.id.ll_ohk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    // The single redraw step. In order, it advances the playback cursor, moves viewOffset by fling
    // or easing unless the user is dragging, passes start, end and offset to the waveform, and
    // places both markers relative to the scroll offset. Any exception, for example one thrown
    // before the views are bound, is printed and ignored.
    public synchronized void updateViews() {
        try {

            if (this.playing) {
                // The player position plus playStartShift gives the time in the file. The view is
                // retargeted so the cursor is centered, and playback pauses once that time reaches
                // playEndPos.
                int now = this.mediaPlayer.getCurrentPosition() + this.playStartShift;
                int i = this.waveformView.millisecsToPixels(now);
                this.waveformView.setPlayback(i);
                setTargetOffset(i - this.waveformWidth / 2);

                if (now >= this.playEndPos) {
                    pausePlayback();
                }

            }
            if (!this.userDragging) {
                int delta;
                // On each pass a fling moves the view by a thirtieth of the velocity and cuts the
                // velocity by 80 toward zero. For example, velocity 400 moves 13 px and leaves
                // 320; once it is between -80 and 80, it drops to 0. Reaching either end of the
                // waveform stops the fling, and the target follows the view so easing does not
                // pull it back.
                if (this.flingVelocity != 0) {
                    delta = this.flingVelocity / 30;
                    if (this.flingVelocity > 80) {
                        this.flingVelocity -= 80;
                    } else {
                        if (this.flingVelocity < -80) {
                            this.flingVelocity += 80;
                        } else {
                            this.flingVelocity = 0;
                        }
                    }
                    this.viewOffset += delta;
                    if (this.viewOffset + this.waveformWidth / 2 > this.maxOffset) {
                        this.viewOffset = (this.maxOffset - this.waveformWidth / 2);
                        this.flingVelocity = 0;
                    }
                    if (this.viewOffset < 0) {
                        this.viewOffset = 0;
                        this.flingVelocity = 0;
                    }
                    this.targetOffset = this.viewOffset;
                } else {
                    delta = this.targetOffset - this.viewOffset;
                    int previousOffset = this.viewOffset;

                    int step = 0;
                    if (delta > 0) {
                        step = 1;
                    } else {
                        if (delta >= -10) {
                            if (delta < 0) {
                                step = -1;
                            }
                        }
                    }
                    if (delta >= -10 && delta <= 10) {
                        this.viewOffset = previousOffset + step;
                    } else {
                        // Without a fling the view eases toward targetOffset by a tenth of the
                        // remaining distance per step. For example, a distance of 50 px moves 5 px;
                        // the last 10 px go one pixel per step.
                        this.viewOffset = previousOffset + delta / 10;
                    }
                }
            }
            this.waveformView.setParameters(this.startPos, this.endOffset, this.viewOffset);
            this.waveformView.invalidate();
            this.startMarker.setContentDescription(getResources().getText(R.string.start_marker) + " " + formatOffsetTime(this.startPos));

            this.endMarker.setContentDescription(getResources().getText(R.string.end_marker) + " " + formatOffsetTime(this.endOffset));

            // The start marker sits at its pixel minus the scroll offset. Once it is wholly left
            // of the view, it is hidden with alpha 0 and pinned at 0. When it comes back into
            // view, showing it again is posted to the handler instead of being done here.
            int startX = this.startPos - this.viewOffset;
            if (startX + this.startMarker.getWidth() < 0) {
                if (this.startMarkerVisible) {

                    this.startMarker.setAlpha(0);
                    this.startMarkerVisible = false;
                }
                startX = 0;
            } else if (!this.startMarkerVisible) {

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        startMarkerVisible = true;
                        startMarker.setAlpha(255);
                    }
                };
                this.handler.postDelayed(runnable, 0L);
            }

            // The end marker is drawn its own width to the left of its pixel, so its right edge
            // lines up with the selection end. It is hidden and shown by the same rule as the
            // start marker.
            int endX = this.endOffset - this.viewOffset - this.endMarker.getWidth();
            if (endX + this.endMarker.getWidth() < 0) {
                if (this.endMarkerVisible) {
                    this.endMarker.setAlpha(0);
                    this.endMarkerVisible = false;
                }
                endX = 0;
            } else if (!this.endMarkerVisible) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        endMarkerVisible = true;
                        endMarker.setAlpha(255);
                    }
                };
                this.handler.postDelayed(runnable, 0L);
            }
            RelativeLayout.LayoutParams par1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            // The start marker is moved 45 px left and the end marker 45 px right of their
            // computed x positions.
            startX -= 45;
            par1.setMargins(startX, this.markerMarginPx,
                    -this.startMarker.getWidth(),
                    -this.startMarker.getHeight());


            this.startMarker.setLayoutParams(par1);
            RelativeLayout.LayoutParams par2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            endX += 45;

            // The end marker is placed at the bottom of the waveform, 2 px above its measured
            // bottom edge, while the start marker sits markerMarginPx from the top.
            int endOffsetTest = waveformView.getMeasuredHeight() - this.endMarker.getHeight() - 2;

            par2.setMargins( endX, endOffsetTest,
                    -this.startMarker.getWidth(), -this.startMarker.getHeight());

            this.endMarker.setLayoutParams(par2);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        try {
            // Lets fileSelectFragment handle back first if it is set. An IllegalStateException is
            // logged, and normal back handling runs either way.
            if (this.fileSelectFragment != null)
                this.fileSelectFragment.navigateBack();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        super.onBackPressed();
    }

    @Override
    public void onMarkerFocus(MarkerViewCutter markerView) {
    }

    // Moves a marker right by deltaX pixels. Moving the start marker shifts the end by the same
    // amount, so the selection keeps its length until the end reaches maxOffset; for example,
    // start 100, end 300 and deltaX 20 give 120 and 320. Moving the end marker moves only the end.
    @Override
    public void onMarkerMoved(MarkerViewCutter markerView, int deltaX) {
        this.dragging = true;
        if (markerView == this.startMarker) {
            int originalStartPos = this.startPos;
            this.startPos += deltaX;
            if (this.startPos > this.maxOffset) {
                this.startPos = this.maxOffset;
            }
            this.endOffset += this.startPos - originalStartPos;
            if (this.endOffset > this.maxOffset) {
                this.endOffset = this.maxOffset;
            }
            scrollToStartMarker();
        }
        if (markerView == this.endMarker) {
            this.endOffset += deltaX;
            if (this.endOffset > this.maxOffset) {
                this.endOffset = this.maxOffset;
            }
            scrollToEndMarker();
        }
        updateViews();
    }

    // Moves a marker left by deltaX. The start marker carries the end with it by the distance the
    // start actually moved after clamping; for example, start 10, end 200 and deltaX 30 clamp the
    // start to 0 and move the end by 10 to 190. When the end marker sits on the start, both move
    // left together, so the end never passes the start.
    @Override
    public void onMarkerMovedBack(MarkerViewCutter markerView, int deltaX) {
        this.dragging = true;
        if (markerView == this.startMarker) {
            int originalStartPos = this.startPos;
            this.startPos = clampOffset(this.startPos - deltaX);
            this.endOffset = clampOffset(this.endOffset - (originalStartPos - this.startPos));
            scrollToStartMarker();
        }
        if (markerView == this.endMarker) {
            if (this.endOffset == this.startPos) {
                this.startPos = clampOffset(this.startPos - deltaX);
                this.endOffset = this.startPos;
            } else {
                this.endOffset = clampOffset(this.endOffset - deltaX);
            }
            scrollToEndMarker();
        }
        updateViews();
    }

    // Pauses playback, blocks automatic scrolling through userDragging, and records the touch x
    // and both bounds so onMarkerDrag can work from the total finger movement.
    @Override
    public void onMarkerTouchStart(MarkerViewCutter markerView, float x) {
        if (this.playing) {
            pausePlayback();
        }
        this.userDragging = true;
        this.dragStartX = x;
        this.startOffsetAtDrag = this.startPos;
        this.endOffsetAtDrag = this.endOffset;
    }

    // Re-enables automatic scrolling and centers the view on the marker that was released.
    @Override
    public void onMarkerTouchEnd(MarkerViewCutter markerView) {
        this.userDragging = false;
        if (markerView == this.startMarker) {
            scrollToStartMarker();
        } else {
            scrollToEndMarker();
        }
    }

    // Each event sets the bounds from the values saved at touch start plus the total movement, so
    // rounding does not build up. Dragging the start moves the whole selection; dragging the end
    // moves only the end and keeps it at or after the start. For example, a touch at x 50 with the
    // end at 300, now at x 80, sets the end to 330.
    @Override
    public void onMarkerDrag(MarkerViewCutter markerView, float x) {
        float delta = x - this.dragStartX;
        if (markerView == this.startMarker) {
            this.startPos = clampOffset((int) (this.startOffsetAtDrag + delta));
            this.endOffset = clampOffset((int) (this.endOffsetAtDrag + delta));
        } else {
            this.endOffset = clampOffset((int) (this.endOffsetAtDrag + delta));
            if (this.endOffset < this.startPos) {
                this.endOffset = this.startPos;
            }
        }
        updateViews();
    }

    // Sets the target to center the released marker, then redraws 100 ms later through the
    // handler.
    @Override
    public void onMarkerReleased(MarkerViewCutter markerView) {
        this.dragging = false;
        if (markerView == this.startMarker) {
            moveOffsetToStart();
        } else {
            moveOffsetToEnd();
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                updateViews();
            }
        };
        this.handler.postDelayed(runnable, 100L);
    }

    // Records the touch x, the scroll offset and the time, and stops any fling, for the scroll and
    // tap handling below.
    @Override
    public void onScrollStart(float x) {
        if (this.playing) {
            pausePlayback();
        }
        this.userDragging = true;
        this.dragStartX = x;
        this.offsetAtDrag = this.viewOffset;
        this.flingVelocity = 0;
        this.touchDownTime = nowMillis();
    }

    @Override
    public void onScrollMove(float x) {
        if (this.playing) {
            pausePlayback();
        }
        // Finger movement is subtracted, so dragging left moves the view toward later audio; for
        // example, a start x of 200 and offset of 500, now at x 150, give offset 550.
        float delta = this.dragStartX - x;
        this.viewOffset = clampOffset((int) (this.offsetAtDrag + delta));
        updateViews();
    }

    // Ends the drag and fixes the target at the current offset so the view stays where it was
    // left.
    @Override
    public void onScrollEnd() {
        if (this.playing) {
            pausePlayback();
        }
        this.userDragging = false;
        this.targetOffset = this.viewOffset;

        // Only a short tap seeks or starts playback
        if (nowMillis() - this.touchDownTime >= 300)
            return;

        if (this.playing) {
            int seekTime = this.waveformView.pixelsToMillisecs((int) (this.dragStartX + this.viewOffset));
            if ((seekTime < this.playStartPos) || (seekTime >= this.playEndPos)) {
                pausePlayback();
            } else {
                this.mediaPlayer.seekTo(seekTime - this.playStartShift);
            }
        }
        else {

            // A tap plays from the tapped pixel, which is the touch x plus the scroll offset; for
            // example, x 120 at offset 300 plays from pixel 420.
            startPlayback((int)(dragStartX + viewOffset));

        }
    }

    // Keeps the waveform width current, and redraws only while something is moving: easing toward
    // a target outside a drag, playback, or a fling.
    @Override
    public void onWaveformLayout() {
        this.waveformWidth = this.waveformView.getMeasuredWidth();
        if (((this.targetOffset != this.viewOffset) && (!this.dragging)) || this.playing || this.flingVelocity != 0) {
            updateViews();
        }
    }

    // The velocity is negated to follow the same direction rule as onScrollMove; for example, a
    // velocity of 600 starts flingVelocity at -600, which lowers viewOffset on each pass.
    @Override
    public void onFling(float velocity) {
        this.userDragging = false;
        this.targetOffset = this.viewOffset;
        this.flingVelocity = (int) -velocity;
        updateViews();
    }

    // Returns an empty string until the waveform exists and reports itself initialized, so the
    // text fields stay blank before decoding.
    public String formatOffsetTime(int offset) {
        if (this.waveformView != null) {
            if (this.waveformView.isInitialized()) {
                double seconds = this.waveformView.pixelsToSeconds(offset);
                return formatSeconds(seconds);
            }
            return "";
        }
        return "";
    }

    // Zooming changes the pixel scale, so the selection, the maximum and the scroll offset are
    // read again from the waveform in the new scale. The target is set to the offset so no easing
    // starts.
    public void zoomIn() {
        this.waveformView.zoomIn();
        this.startPos = this.waveformView.getStart();
        this.endOffset = this.waveformView.getEnd();
        this.maxOffset = this.waveformView.maxPos();
        this.viewOffset = this.waveformView.getOffset();
        this.targetOffset = this.viewOffset;
        updateViews();
    }
    // Same steps as zoomIn, at the opposite scale change.
    public void zoomOut() {
        this.waveformView.zoomOut();
        this.startPos = this.waveformView.getStart();
        this.endOffset = this.waveformView.getEnd();
        this.maxOffset = this.waveformView.maxPos();
        this.viewOffset = this.waveformView.getOffset();
        this.targetOffset = this.viewOffset;

        updateViews();
    }

    public void saveCurrentSelection()
    {
        // Converts the selection from pixels to seconds before saving it under the base name
        // "temp".
        double startTimeSeconds = waveformView.pixelsToSeconds(startPos);
        double endTimeSeconds = waveformView.pixelsToSeconds(endOffset);

        // Selection bounds in whole milliseconds
        Integer startTimeMsec =
                Double.valueOf(
                        Math.floor(Double.parseDouble(String.format(Locale.US, "%.2f", startTimeSeconds)))
                                * 1000).intValue();

        // Both bounds are rounded to two decimals as text, then floored to whole seconds and
        // scaled; for example, 12.347 s becomes "12.35", then 12, then 12 000 ms. Locale.US keeps
        // the decimal separator a dot, so parseDouble accepts the text.
        Integer endTimeMsec =
                Double.valueOf(
                        Math.floor(Double.parseDouble(String.format(Locale.US, "%.2f", endTimeSeconds)))
                                * 1000).intValue();
        // Save the sound file
        saveSelection("temp", startTimeMsec, endTimeMsec);
    }

}
