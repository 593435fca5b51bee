/*
 * Drives VideoPreviewActivity end to end under Robolectric with the host's real ffmpeg and
 * ffprobe: openEditor makes a short test clip, registers it with ShadowMediaPlayer and waits until
 * the first pass has produced the square temp video and the editor is ready. The tests then tap
 * overlay thumbnails, frames, stickers and text, feed results back through receiveResult as the
 * sticker store and text screen would, and press Done to export, checking outputs with ffprobe
 * through videoOf. Main-looper work, such as the overlay animation and the 15 s ad delay, runs
 * only where a test idles the looper, directly or through idleUntil and awaitFfmpeg. Other cases
 * cover a failed export, teardown, an unreadable video, a missing path and no network.
 */
package dravotix.photo.animation.effect.photoeditor.appdata;

import static dravotix.photo.animation.effect.photoeditor.appdata.TestMedia.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import dravotix.photo.animation.effect.photoeditor.appdata.Activity.StickerStoreActivity;
import dravotix.photo.animation.effect.photoeditor.appdata.Activity.TextnewActivity;
import dravotix.photo.animation.effect.photoeditor.appdata.Activity.VideoPreviewActivity;
import dravotix.photo.animation.effect.photoeditor.appdata.Activity.VideoViewActivity;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.LogoAssets;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.MyApplication;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.StorageConstants;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

/** Video effect: the first pass squares the picked video, the editor puts overlays and stickers on it, Done exports it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoEffectFlowTest {
    /**
     * Static so leavingTheEditorStopsItsLoops can drive the lifecycle of the activity openEditor
     * built; each openEditor call replaces it.
     */
    private static ActivityController<VideoPreviewActivity> controller;

    /** Opens VideoPreviewActivity on a 2 s 96x64 clip with sound and waits until the first pass has opened the editor. */
    private static VideoPreviewActivity openEditor() throws Exception {
        MyApplication.initAds(); // as the splash does
        MyApplication.preloadAds();
        // Writes a 96x64, 2 s, 10 fps test pattern with a sine tone; -shortest keeps both streams
        // at 2 s.
        File clip = TestMedia.ffmpeg(new File(RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM"), "clip.mp4"), "-f", "lavfi",
                "-i", "testsrc=duration=2:size=96x64:rate=10", "-f", "lavfi", "-i", "sine=duration=2", "-shortest", "-pix_fmt", "yuv420p");
        // Robolectric's MediaPlayer cannot read the file itself, so it is told the clip lasts 2000
        // ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        controller = Robolectric.buildActivity(VideoPreviewActivity.class, new Intent().putExtra("path", clip.getAbsolutePath())).setup();
        VideoPreviewActivity activity = controller.get();
        // slideshowPlayer turning non-null marks the editor as open; the 60 s limit covers the
        // real ffmpeg run of the first pass.
        TestMedia.idleUntil(60000, () -> activity.slideshowPlayer != null);
        // A further 50 ms of looper time lets work posted alongside the editor opening run before
        // the test starts tapping.
        idle(50);
        return activity;
    }

    /**
     * Moves the main looper's clock forward by ms and runs everything due in that window, so
     * delayed posts fire without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** "WIDTHxHEIGHT seconds" of the file's video stream. */
    private static String videoOf(File file) throws Exception {
        // A missing file yields a message instead of throwing, so a failing assertEquals shows
        // which file was absent.
        if (!file.exists()) {
            return "no file " + file;
        }
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries", "stream=width,height:format=duration",
                "-of", "csv=p=0:s=x", file.getAbsolutePath()).redirectErrorStream(true).start();
        // Reads all output as one token; the stream line comes first as WIDTHxHEIGHT and the
        // format line second, so a 400 by 400 video of 2.04 s yields "400x400 2".
        String[] lines = new Scanner(p.getInputStream()).useDelimiter("\\A").next().trim().split("\n");
        return lines[0] + " " + Math.round(Double.parseDouble(lines[1]));
    }

    /**
     * Writes a 40x40 single-colour PNG, creating parent folders first.
     */
    private static void png(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Whether the view shows one of the folder's frames (each theme has its own colour). */
    private static boolean showsFrameOf(ImageView view, File theme) {
        // Compares the overlay's bitmap pixel for pixel with each file starting with "d", decoded
        // from disk; other files in the theme folder are skipped, and the cast requires the
        // overlay to hold a BitmapDrawable.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        for (File frame : theme.listFiles()) {
            if (frame.getName().startsWith("d") && shown.sameAs(BitmapFactory.decodeFile(frame.getPath()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Idles first so the RecyclerView has bound its holders; a position without a holder gives
     * null and throws here.
     */
    private static View item(Activity activity, int recycler, int position) {
        idle(50);
        return ((RecyclerView) activity.findViewById(recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The folder of each sticker shown, checked to be one folder. */
    private static File shownStickerFolder(Activity activity) {
        // Each sticker item's tag holds its file path; the loop asserts all share one parent and
        // returns it, or null when the list is empty.
        RecyclerView list = activity.findViewById(R.id.rvselect_strickers);
        idle(50);
        File folder = null;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            File parent = new File((String) list.findViewHolderForAdapterPosition(i).itemView.getTag()).getParentFile();
            assertTrue(folder == null || folder.equals(parent));
            folder = parent;
        }
        return folder;
    }

    @Test
    public void videoIsSquaredEditedAndExportedToCreations() throws Exception {
        VideoPreviewActivity activity = openEditor();
        // The first pass writes a fixed temp path under the base directory, which the activity
        // exposes as tempVideoPath.
        File temp = new File(StorageConstants.baseDirectory, ".Tempvideos/Temp_Video.mp4");
        assertEquals(temp.getAbsolutePath(), activity.tempVideoPath);
        // The 96x64 clip comes out 400x400 and still 2 s long.
        assertEquals("400x400 2", videoOf(temp));
        // The progress text must end in a percentage of at least 1, so the pass reported progress
        // at least once; [1-9]\d* rules out 0% and leading zeros.
        assertTrue(activity.progressText.getText().toString().matches("(?s)Please Wait \nVideo Fixing\\.\\.\\.\\.[1-9]\\d*%"));

        // The editor loops the temp video (the device calls onPrepared once it is ready) under the theme's frames.
        ShadowVideoView video = shadowOf(activity.videoView);
        assertEquals(activity.tempVideoPath, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // A fresh MediaPlayer is handed to the captured onPrepared listener as the device would,
        // and the listener must set it looping.
        MediaPlayer player = new MediaPlayer();
        video.getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());
        ImageView overlay = activity.findViewById(R.id.ivOverlay);
        LinearLayout thumbs = activity.findViewById(R.id.effectLayout);
        // Eight thumbnails are expected, and the test pairs thumbnail i with themes[i] from
        // listFiles.
        assertEquals(8, thumbs.getChildCount());
        File[] themes = new File(LogoAssets.getThemeDir(activity)).listFiles();
        assertTrue(showsFrameOf(overlay, themes[0]));
        thumbs.getChildAt(1).findViewById(R.id.effectItem).performClick();
        idle(10);
        assertTrue(showsFrameOf(overlay, themes[1]));

        // A tap pauses the video and the frames, another resumes both.
        View stage = activity.findViewById(R.id.effectPreviewLayout);
        stage.performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        Drawable shown = overlay.getDrawable();
        // While paused, 300 ms of looper time leaves the same drawable, so the frame loop is
        // halted; after resuming, 100 ms is enough for it to move on.
        idle(300);
        assertSame(shown, overlay.getDrawable());
        stage.performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        idle(100);
        assertNotSame(shown, overlay.getDrawable());

        // A Border frame goes over the picture.
        activity.findViewById(R.id.ll_frame_click).performClick();
        item(activity, R.id.recyclerFrameEffect, 1).findViewById(R.id.imageView).performClick();
        assertNotNull(((ImageView) activity.findViewById(R.id.mIvFrame)).getDrawable());

        // Stickers: the built-in category's stickers, one added to the picture.
        activity.findViewById(R.id.ll_ibAddStrickers).performClick();
        // The built-in category is the folder named stiker under the sticker directory.
        File stickers = new File(LogoAssets.getStickerDir(activity), "stiker");
        assertEquals(stickers, shownStickerFolder(activity));
        FrameLayout container = activity.findViewById(R.id.llContainer);
        item(activity, R.id.rvselect_strickers, 0).performClick();
        assertEquals(1, container.getChildCount());

        // More opens the store; a pack downloaded there lands in the sticker folder and comes back as the result.
        activity.findViewById(R.id.stickerMore).performClick();
        Intent store = started(activity, StickerStoreActivity.class);
        File pack = new File(LogoAssets.getStickerDir(activity), "hearts");
        // Three PNGs written before the result arrives form a downloaded pack; the result extra
        // carries only its folder name, hearts.
        png(new File(pack, "thumb.png"), Color.RED);
        png(new File(pack, "h1.png"), Color.MAGENTA);
        png(new File(pack, "h2.png"), Color.BLUE);
        shadowOf(activity).receiveResult(store, Activity.RESULT_OK, new Intent().putExtra("result", "hearts"));
        assertEquals(pack, shownStickerFolder(activity));
        // A tap on each category shows that category's stickers.
        File[] categories = new File(LogoAssets.getStickerDir(activity)).listFiles();
        // Taps at 1 then 0 must show the folders at those indexes of listFiles, so the category
        // list follows that order.
        for (int i : new int[]{1, 0}) {
            item(activity, R.id.rvcat_strickers, i).performClick();
            assertEquals(categories[i], shownStickerFolder(activity));
        }

        // Text: TextnewActivity's picture comes back as a sticker.
        activity.findViewById(R.id.ll_text_click).performClick();
        Intent text = started(activity, TextnewActivity.class);
        // The text screen hands back its picture through the static screenshot, so a 60x20 bitmap
        // set before the result becomes the container's second child.
        TextnewActivity.screenshot = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(text, Activity.RESULT_OK, new Intent());
        assertEquals(2, container.getChildCount());

        // Done: the frames and the captured picture go over the temp video into the creations folder, then the player opens.
        activity.findViewById(R.id.iv_next_done).performClick();
        // Export ends by starting the player, so waiting up to 120 s for any started activity
        // waits out the whole ffmpeg run.
        TestMedia.idleUntil(120000, () -> shadowOf(activity).peekNextStartedActivity() != null);
        File out = new File(started(activity, VideoViewActivity.class).getStringExtra("filepath"));
        assertEquals(new File(StorageConstants.baseDirectory, "Photo Effect Animation Video Maker"), out.getParentFile());
        assertEquals("400x400 2", videoOf(out));
        // The captured overlay picture is left as bitmap_temp.png in the base directory after
        // export.
        assertTrue(new File(StorageConstants.baseDirectory, "bitmap_temp.png").exists());
    }

    @Test
    public void failedExportClosesTheDialogAndOpensNoPlayer() throws Exception {
        VideoPreviewActivity activity = openEditor();
        activity.findViewById(R.id.iv_next_done).performClick();
        // The progress dialog Done opens, captured before the ffmpeg passes finish.
        Dialog export = ShadowDialog.getLatestDialog();
        // The export pass stamps this picture over the merged video: without it, that pass fails
        assertTrue(new File(StorageConstants.baseDirectory, "bitmap_temp.png").delete());
        // Two rounds: the first waits for the merge pass, whose callback queues the stamping pass,
        // the second for that pass to fail and report.
        TestMedia.awaitFfmpeg(2);
        // On failure the dialog is dismissed and no activity is started.
        assertFalse(export.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void leavingTheEditorStopsItsLoops() throws Exception {
        VideoPreviewActivity activity = openEditor();
        // Teardown must cancel the posted loops: 15 s later, when an ad would otherwise be due,
        // the overlay is unchanged and adPending stays false.
        controller.pause().stop().destroy();
        ImageView overlay = activity.findViewById(R.id.ivOverlay);
        Drawable shown = overlay.getDrawable();
        idle(15000);
        assertSame(shown, overlay.getDrawable());
        assertFalse(activity.adPending);
    }

    @Test
    public void videoThePlayerCannotOpenDoesNotCrash() throws Exception {
        File broken = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM"), "broken.mp4");
        // Plain text under an .mp4 name makes the first pass fail; one awaitFfmpeg round lets it
        // report, after which the progress dialog must be closed.
        Files.write(broken.toPath(), "not a video".getBytes());
        Robolectric.buildActivity(VideoPreviewActivity.class, new Intent().putExtra("path", broken.getAbsolutePath())).setup();
        TestMedia.awaitFfmpeg(1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutPathNothingRendersAndStaleTempIsCleared() throws Exception {
        // An empty file at the temp path that the activity is expected to remove.
        File stale = new File(StorageConstants.baseDirectory, ".Tempvideos/Temp_Video.mp4");
        stale.getParentFile().mkdirs();
        stale.createNewFile();
        // Without the path extra the activity builds no player views, and within 2 s of looper
        // time the temp folder is emptied.
        VideoPreviewActivity activity = Robolectric.buildActivity(VideoPreviewActivity.class).setup().get();
        idle(2000);
        assertNull(activity.videoView);
        assertNull(activity.progressText);
        assertNull(activity.slideshowPlayer);
        assertEquals(0, stale.getParentFile().list().length);
    }

    @Test
    public void editorGoesOnWithoutNetworkAndWithoutAds() throws Exception {
        VideoPreviewActivity activity = openEditor();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so More toasts instead of opening the store.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.stickerMore).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Please check your internet connection..", ShadowToast.getTextOfLatestToast());

        // After 15 s an action may show an interstitial; none loads here, so the sticker is added at once.
        idle(15000);
        // After 15 s adPending is set; no interstitial loads here, so the next action goes ahead
        // at once and clears it.
        assertTrue(activity.adPending);
        activity.findViewById(R.id.ll_ibAddStrickers).performClick();
        item(activity, R.id.rvselect_strickers, 0).performClick();
        assertEquals(1, ((FrameLayout) activity.findViewById(R.id.llContainer)).getChildCount());
        assertFalse(activity.adPending);
    }
}
