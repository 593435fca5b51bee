/*
 * Turns prepared image frames and a chosen music track into an MP4 through two ffmpeg runs,
 * started on an IntentService worker thread. onHandleIntent calls createVideo, which builds a
 * repeated audio file with joinAudio, waits for the frame generator's flag and for that audio,
 * gathers every frame into one folder under sequential names, and hands a render command to
 * renderVideo. When that render ends, its callback deletes the working images and calls
 * exportVideo, which stamps a watermark into the final file, opens the player and stops the
 * service. Fields such as totalDuration, imageDirs, videoPath and outputFile carry values between
 * these steps, and parseProgress turns ffmpeg's time output into the percentage shown in
 * PreviewActivity.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;

import dravotix.photo.animation.effect.photoeditor.appdata.Activity.PreviewActivity;
import dravotix.photo.animation.effect.photoeditor.appdata.Activity.VideoViewActivity;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.MyApplication;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.AdHelper;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.StorageConstants;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.LogoAssets;

import ffmpeg.command.exec.FfmpegCallback;
import ffmpeg.command.exec.FfmpegExecutor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

@SuppressLint({"WrongConstant"})
public class CreateVideoService extends IntentService {
    // Theme subdirectories of frames, sorted by name in createVideo and deleted in renderVideo's
    // onFinish once their frames have been moved out.
    public File[] imageDirs;
    private Notification.Builder notificationBuilder;
    // Video length in seconds, used for the audio repeat count, the -t limit, the progress
    // percentage and the watermark's time window.
    public float totalDuration;
    // Path of the first-pass render inside .lastvideos, which exportVideo reads as its input.
    String videoPath;
    MyApplication app;
    // Final exported file, set in renderVideo's onFinish before exportVideo runs, because
    // exportVideo's callbacks read it.
    File outputFile;
    // The concat list in audioDir, holding one line per repeat of the track.
    private File audioListFile;
    // Joined audio in baseDirectory, used as the third input of the render command.
    private File audioFile;
    // Set once joinAudio's command has ended (or could not start), so render reads a whole file.
    private volatile boolean audioJoined;
    // Matches ffmpeg progress text such as "time=00:00:07.50": two-digit hours, minutes and
    // seconds followed by two more digits.
    String timeRegex = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    // Last percentage parseProgress computed, returned again for lines that carry no time.
    int progress = 0;

    // IntentService uses the given name for its worker thread, here the class name.
    public CreateVideoService() {
        this(CreateVideoService.class.getName());
    }


    public CreateVideoService(String str) {
        super(str);
    }


    // Runs on the worker thread from start to the handing-off of the render command.
    private void createVideo() {
        // For example, 3 seconds per image with 5 images gives 15 seconds.
        this.totalDuration = this.app.getSecondsPerImage() * this.app.getSelectedImages().size();
        joinAudio();
        // Wait until the image frames have been generated and the audio has been joined
        while (!ImageCreatorService.isImageComplete || !this.audioJoined) {
        }
        Log.e("createVideo", "video create start");
        // Every frame ends up in new_temp; numbering from 1 gives names img1.jpg, img2.jpg and so
        // on that match the img%d.jpg input pattern.
        File file = new File(StorageConstants.baseDirectory, "new_temp");
        int i = 1;
        if (!file.exists()) {
            file.mkdirs();
            file.mkdir();
        }
        new File(this.app.getSelectedAudio().path);
        File themeDir = StorageConstants.getImageDirectory(this.app.selectedTheme.toString());
        this.imageDirs = themeDir.listFiles();
        // Names compare as strings, so a directory named "10" sorts before one named "2".
        Arrays.sort(this.imageDirs, new Comparator<File>() {
            public int compare(File file, File file2) {
                return file.getName().compareTo(file2.getName());
            }
        });
        // Move all frames into one folder with sequential names for ffmpeg
        for (File file3 : this.imageDirs) {
            Log.e("createVideo: ", "spider" + file3.getAbsolutePath());
            File[] listFiles = file3.listFiles();
            Arrays.sort(listFiles, new Comparator<File>() {
                public int compare(File file, File file2) {
                    return file.getName().compareTo(file2.getName());
                }
            });
            for (File file4 : listFiles) {
                Log.e("==>>", file4.getAbsolutePath() + "");
                // The counter runs across all directories, so two folders of three frames become
                // img1.jpg to img6.jpg in order.
                file4.renameTo(new File(file, "img" + i + ".jpg"));
                i++;
            }
        }
        Log.e("spidercreateVideo: ", "length=" + file.listFiles().length + "\nsecond=" + this.app.getSecondsPerImage() + "\ngetSelectedImages=" + this.app.getSelectedImages().size() + "\n");
        // Frame rate is frames per second of video: for example, 150 files over 15 seconds gives
        // 10 fps, so the frames fill exactly totalDuration.
        double frameCount = file.listFiles().length;
        double totalSeconds = this.app.getSecondsPerImage() * this.app.getSelectedImages().size();
        float frameRate = (float) (frameCount / totalSeconds);
        DecimalFormat decimalFormat = new DecimalFormat("##.##");
        decimalFormat.format(frameRate);
        DecimalFormat logFormat = new DecimalFormat("##.##");
        Log.e("createVideo: ", "fraqmerate=" + frameRate + "\n s=" + logFormat.format(frameRate) + "\ntotoalsecond=" + String.valueOf(this.totalDuration).split("\\.")[0]);
        File frameInput = new File(file, "img%d.jpg");
        // .lastvideos holds only the intermediate render; exportVideo's onFinish empties it.
        File lastVideosDir = new File(StorageConstants.baseDirectory, ".lastvideos");
        if (!lastVideosDir.exists()) {
            lastVideosDir.mkdir();
        }
        File targetVideoFile = new File(lastVideosDir, buildVideoFileName());
        this.videoPath = targetVideoFile.getAbsolutePath();
        Log.e("createVideo: ", this.videoPath);
        System.gc();
        DecimalFormat frameRateFormat = new DecimalFormat("##.##");
        // Input 0 is the frame sequence at the computed rate, input 1 is the looped logo frames at
        // 6 fps, input 2 is the joined audio. The filter scales the logo to 800x800 and overlays
        // it at the top-left of the frames; that unlabeled output becomes the video stream, while
        // -map 2:a adds the audio and -t cuts both at totalDuration. The rate is formatted with at
        // most two decimals, so 7.333 becomes "7.33".
        renderVideo(new String[]{"-framerate", frameRateFormat.format(frameRate), "-i", frameInput.getAbsolutePath(), "-loop", "1", "-framerate", "6", "-i", LogoAssets.framePattern, "-i", this.audioFile.getAbsolutePath(), "-filter_complex", "[1:v] scale=800:800 [logo1]; [0:v][logo1] overlay=0:0", "-y", "-map", "2:a", "-t", String.valueOf(this.totalDuration), "-preset", "ultrafast", this.videoPath}, file, file.listFiles().length, new File(StorageConstants.baseDirectory, "bitmap_temp.png"));
        // totalDuration and videoPath were already copied into fields, so the later ffmpeg steps
        // read those fields rather than the app's selections.
        this.app.clearAll();
    }

    // Opens the list in append mode on each call, creating the folder and file when missing; write
    // errors are printed and ignored, so a failed write just leaves a shorter list.
    public static void appendToAudioList(String str) {
        if (!StorageConstants.audioDir.exists()) {
            StorageConstants.audioDir.mkdirs();
        }
        File audioListTxtFile = new File(StorageConstants.audioDir, "audio.txt");
        if (!audioListTxtFile.exists()) {
            try {
                audioListTxtFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(audioListTxtFile, true));
            bufferedWriter.append(str);
            bufferedWriter.newLine();
            bufferedWriter.close();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }


    // Builds a concat list with the track repeated until it lasts at least as long as the video,
    // then stream-copies the pieces into audio.mp3 with ffmpeg.
    private void joinAudio() {
        int count = 0;
        this.audioListFile = new File(StorageConstants.audioDir, "audio.txt");
        this.audioFile = new File(StorageConstants.baseDirectory, "audio.mp3");
        // The list is deleted because appendToAudioList only appends, so old lines would otherwise
        // add a previous track; the old audio.mp3 goes because the command has no -y flag.
        this.audioFile.delete();
        this.audioListFile.delete();
        // Reset so createVideo's wait holds until this run's command has ended.
        this.audioJoined = false;
        Log.e("in_joinAudio", String.valueOf(this.totalDuration) + "_in_joinAudio");
        // Repeat the track in the concat list until it covers the whole video
        while (true) {
            // A quote in the path is written as '\'' (close, escaped quote, reopen), as the concat
            // list's quoting asks.
            appendToAudioList(String.format("file '%s'", this.app.getSelectedAudio().path.replace("'", "'\\''")));
            StringBuilder sb = new StringBuilder();
            sb.append(count);
            sb.append(" is D  ");
            sb.append(this.totalDuration * 1000.0f);
            sb.append("___");
            long repeatCount = count;
            sb.append(this.app.getSelectedAudio().duration * repeatCount);
            Log.e("audio", sb.toString());
            // Both sides are in milliseconds. totalDuration is in seconds, so it is scaled by 1000
            // to match duration. A track of unknown length (0) is listed once.
            if (this.app.getSelectedAudio().duration <= 0 || this.totalDuration * 1000.0f <= this.app.getSelectedAudio().duration * repeatCount) {
                Log.e("in_joinAudio1", String.valueOf(this.totalDuration) + "in_joinAudio1");
                if (FfmpegExecutor.getInstance(this).isSupported()) {
                    try {
                        // -safe 0 lets the concat demuxer accept the absolute paths in the list;
                        // -c copy joins without re-encoding.
                        String[] command = {"-f", "concat", "-safe", "0", "-i", this.audioListFile.getAbsolutePath(), "-c", "copy", "-preset", "ultrafast", "-ac", "2", this.audioFile.getAbsolutePath()};
                        Log.e("----a1", "joinAudio: " + Arrays.toString(command));
                        FfmpegExecutor.getInstance(this).execute(command, new FfmpegCallback() {

                            public void onStart() {
                            }

                            public void onFinish() {
                                Log.e("=*=*=*=*=*=*", "onFinish: Doneeeee");
                                CreateVideoService.this.audioJoined = true;
                            }

                            public void onSuccess(String str) {
                            }

                            public void onProgress(String str) {
                                Log.e("=*=*=*=*=*=*", str);
                            }

                            public void onFailure(String str) {
                                Log.e("=*=*=*=*=*=*", "onFailure: " + str);
                            }
                        });
                    } catch (Exception unused) {
                        // A command that cannot start still releases createVideo's wait loop.
                        this.audioJoined = true;
                    }
                } else {
                    this.audioJoined = true;
                    // This runs on the service's worker thread, which has no Looper: the toast is
                    // shown from the main thread.
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this, "Your Device is not Supported", Toast.LENGTH_SHORT).show());
                }
                // Leaves the loop once the command has been issued or refused.
                return;
            }
            count++;
        }
    }

    // Converts the last time= value in an ffmpeg output line to a percentage of totalDuration. For
    // "time=00:00:07.50" and 15 s: 7.5 seconds gives 100 × 7.5 / 15 = 50.
    public int parseProgress(String str) {
        Matcher matcher = Pattern.compile(this.timeRegex).matcher(str);
        // Lines without time= keep the previous value, so the shown percentage never drops to 0
        // between progress lines.
        if (TextUtils.isEmpty(str) || !str.contains("time=")) {
            Log.e("time", "not contain time " + str);
            return this.progress;
        }
        // A line that contains time= but no full match, such as time=N/A, leaves i at 0 and sets
        // progress to 0.
        int i = 0;
        while (matcher.find()) {
            String group = matcher.group();
            String timestamp = group.substring(group.lastIndexOf('=') + 1);
            String[] parts = timestamp.split(":");
            Log.e("time", "totalSecond:" + timestamp);
            float seconds = (Float.valueOf(parts[0]).floatValue() * 3600.0f) + (Float.valueOf(parts[1]).floatValue() * 60.0f) + Float.valueOf(parts[2]).floatValue();
            Log.e("time", "totalSecond:" + seconds);
            // The cast truncates, so 7.99 of 15 seconds gives 53; with totalDuration 0 the float
            // division yields infinity or NaN before the cast.
            i = (int) ((100.0f * seconds) / this.totalDuration);
            Log.e("progress_val", "progress:" + i);
        }
        this.progress = i;
        return i;
    }

    // The name has one-second resolution; Locale.ENGLISH keeps its digits ASCII regardless of
    // device language.
    public String buildVideoFileName() {
        return "MusicEffectVideoMaker" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + ".mp4";
    }

    // Second ffmpeg pass, started from renderVideo's onFinish; outputDir is the folder holding
    // outputFile.
    public void exportVideo(String[] command, File outputDir) {
        if (FfmpegExecutor.getInstance(this).isSupported()) {
            try {
                FfmpegExecutor.getInstance(this).execute(command, new FfmpegCallback() {
                    // The exporting percentage uses the same totalDuration as the render pass.
                    public void onProgress(String message) {
                        PreviewActivity.processText.setText("Exporting Video (" + CreateVideoService.this.parseProgress(message) + "%)...");
                    }

                    public void onFailure(String str) {
                        Log.e("tag", "FAILED with output : " + str);
                    }

                    public void onStart() {
                        Log.e("tag", "Started command : ffmpeg " + command);
                    }

                    public void onFinish() {
                        // Once the export finishes, the exported file is scanned and the
                        // intermediate files in .lastvideos are cleared, leaving only the exported
                        // file.
                        try {
                            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(CreateVideoService.this.outputFile)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The picked image paths are cleared before the player opens.
                        CreateVideoService.this.app.imagePaths.clear();
                        // The player opens both when the ad closes and when it fails to load, so
                        // the result is shown either way.
                        AdHelper.showAdmobInterstitial(new AdListener() {
                            public void onAdClosed() {
                                Intent intent = new Intent(CreateVideoService.this.getApplicationContext(), VideoViewActivity.class);
                                intent.putExtra("filepath", CreateVideoService.this.outputFile.getAbsolutePath());
                                intent.putExtra("backpressed", false);
                                // FLAG_ACTIVITY_NEW_TASK is required because the activity is
                                // started from a service context.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                CreateVideoService.this.startActivity(intent);
                            }

                            public void onAdFailedToLoad(int i) {
                                Intent intent = new Intent(CreateVideoService.this.getApplicationContext(), VideoViewActivity.class);
                                intent.putExtra("filepath", CreateVideoService.this.outputFile.getAbsolutePath());
                                intent.putExtra("backpressed", false);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                CreateVideoService.this.startActivity(intent);
                            }
                        });
                        PreviewActivity.dialog.dismiss();
                        // outputDir is the output folder passed in by renderVideo.
                        if (outputDir.exists()) {
                            // delete() removes a directory only when it is empty, so the folder
                            // stays while it holds the exported file.
                            outputDir.delete();
                        }
                        // Removes the first-pass render at videoPath, which is no longer needed
                        // once the export exists.
                        File file = new File(StorageConstants.baseDirectory, ".lastvideos");
                        if (file.exists()) {
                            for (File file2 : file.listFiles()) {
                                file2.delete();
                            }
                        }
                        // Ends the service once the whole chain has finished.
                        CreateVideoService.this.stopSelf();
                        Log.e("onFinish: ", "onFinish");
                    }

                    public void onSuccess(String str) {
                        Log.e("tag", "SUCCESS with output : " + str);
                    }
                });
            } catch (Exception unused) {
                // A command that cannot start ends the wait: the dialog is closed.
                PreviewActivity.dialog.dismiss();
            }
        } else {
            Toast.makeText(this, "Your Device is not Supported", Toast.LENGTH_SHORT).show();
        }
    }

    // First ffmpeg pass: renders frames, logo and audio into videoPath, then in onFinish clears
    // the working images and starts exportVideo.
    public void renderVideo(String[] command, final File framesDir, final int frameCount, final File watermarkFile) {
        for (String arg : command) {
            Log.e("cmd", arg);
        }
        if (FfmpegExecutor.getInstance(this).isSupported()) {
            try {
                // Both ffmpeg runs use the same callback shape: onProgress(String) is progress,
                // onFinish() runs when the command finishes, and the chain to the next step lives there.
                FfmpegExecutor.getInstance(this).execute(command, new FfmpegCallback() {
                    public void onStart() {
                        Log.e("tag", "Started command : ffmpeg " + command);
                    }

                    public void onProgress(String str) {
                        Log.e("tag", "onProgress" + str);
                        PreviewActivity.processText.setText("Rendering Video (" + CreateVideoService.this.parseProgress(str) + "%)...");
                    }

                    public void onSuccess(String str) {
                        Log.e("tag", "SUCCESS with output : " + str);
                    }

                    public void onFinish() {
                        // Deletes the renamed frames but keeps the new_temp folder itself.
                        if (framesDir.exists()) {
                            for (File frame : framesDir.listFiles()) {
                                frame.delete();
                            }
                        }
                        int i = 0;
                        while (i < CreateVideoService.this.imageDirs.length) {
                            try {
                                // Each theme subdirectory was emptied by the renames in
                                // createVideo, so delete() can remove it.
                                CreateVideoService.this.imageDirs[i].delete();
                                i++;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Clears the copies of the user's selected images.
                        File file2 = new File(StorageConstants.baseDirectory, ".SelectedImage");
                        if (file2.exists()) {
                            for (File delete : file2.listFiles()) {
                                delete.delete();
                            }
                        }
                        File file3 = new File(StorageConstants.baseDirectory, "Photo Effect Animation Video Maker");
                        if (!file3.exists()) {
                            file3.mkdir();
                        }
                        File watermark = new File(StorageConstants.baseDirectory, "bitmap_temp.png");
                        CreateVideoService.this.outputFile = new File(file3, CreateVideoService.this.buildVideoFileName());
                        // movie= loads the watermark, scale2ref sizes it to the video frame, and
                        // it is overlaid 1 pixel from the bottom-left corner. The enable
                        // expression hides it only from totalDuration to 210 s, so in a 15 s video
                        // it shows throughout. The result is re-encoded with libx264 at CRF 24.
                        CreateVideoService.this.exportVideo(new String[]{"-i", CreateVideoService.this.videoPath, "-filter_complex", "movie=" + watermark.getAbsolutePath() + "[watermark];[watermark][0]scale2ref=iw:ih[wm][v];[wm]setsar=1[logo];[v][logo] overlay=1:main_h-overlay_h-1:enable=not(between'(t," + CreateVideoService.this.totalDuration + ",210)') ", "-c:v", "libx264", "-crf", "24", "-preset", "ultrafast", CreateVideoService.this.outputFile.getAbsolutePath()}, file3);
                    }

                    public void onFailure(String str) {
                        Log.e("tag", "FAILED with output : " + str);
                    }
                });
            } catch (Exception unused) {
                // A command that cannot start ends the wait: the dialog is closed on the main thread.
                new Handler(Looper.getMainLooper()).post(() -> PreviewActivity.dialog.dismiss());
            }
        } else {
            // Called from createVideo on the worker thread, so the toast goes through the main thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this, "Your Device is not Supported", Toast.LENGTH_SHORT).show());
        }
    }

    public void onCreate() {
        super.onCreate();
        Log.e("spider: ", "on create service called");
    }

    // Runs on the worker thread; IntentService handles intents one at a time, so a second request
    // waits until createVideo returns. The intent's contents are not read.
    public void onHandleIntent(Intent intent) {
        this.app = MyApplication.getInstance();
        Log.e("spider: ", "service called");
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        this.notificationBuilder = new Notification.Builder(this);
        // The title, text and icon are set on the builder kept in notificationBuilder.
        Notification.Builder contentText = this.notificationBuilder.setContentTitle("Creating Video").setContentText("Making in progress");
        contentText.setSmallIcon(R.drawable.icon);
        createVideo();
    }
}
