/*
 * Tests the photo effect flow: a picked photo is cropped square, the editor animates a theme
 * overlay over it, and Done renders a video and opens the viewer. Further tests cover a failed
 * stamp pass, a song whose file name has quotes, switching and pausing the overlay, and a failed
 * crop. State shared across calls is the players list, filled by a MediaPlayer create listener,
 * and the application singleton's selected theme and audio. editor() must be used before Done is
 * clicked: it waits until audio is selected and fires the prepared callback a device would.
 * Rendering runs ffmpeg on real files, so the tests wait on it with time limits.
 */
package dravotix.photo.animation.effect.photoeditor.appdata;

import static dravotix.photo.animation.effect.photoeditor.appdata.TestMedia.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import dravotix.photo.animation.effect.photoeditor.appdata.Activity.DashboardActivity;
import dravotix.photo.animation.effect.photoeditor.appdata.Activity.PhotoCroupActivity;
import dravotix.photo.animation.effect.photoeditor.appdata.Activity.SelectEffectActivity;
import dravotix.photo.animation.effect.photoeditor.appdata.Activity.VideoViewActivity;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.LogoAssets;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.MyApplication;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.StorageConstants;
import video.maker.effect.photo.editor.data.model.AudioTrack;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

/** Photo effect: crop the picked photo square, animate a theme overlay on it, render the video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A small screen: the app renders its 30 s video at the screen's size
@Config(qualifiers = "w160dp-h240dp")
public class PhotoEffectFlowTest {
    /**
     * Every MediaPlayer created during a test, in creation order.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // As the splash does before any screen shows an ad
        MyApplication.initAds();
        MyApplication.preloadAds();
        // Registered before any activity is built, so no player is missed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private File photo(String name, int width, int height) throws Exception {
        // A solid red image of the given size in the app's external DCIM folder.
        return TestMedia.makeImage(new File(RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM"), name), width, height, Color.rgb(200, 40, 40));
    }

    /**
     * The photo is passed as an absolute path in "imgUri".
     */
    private static PhotoCroupActivity cropScreen(File photo) {
        return Robolectric.buildActivity(PhotoCroupActivity.class, new Intent().putExtra("imgUri", photo.getAbsolutePath())).setup().get();
    }

    /** The editor on the cropped photo, with the theme's music known to the media player as a device would report it. */
    private SelectEffectActivity editor(String croppedPath) throws Exception {
        // temp.mp3 in the temp folder is the data source editor() expects for the theme's music.
        File music = new File(StorageConstants.tempDir, "temp.mp3");
        MyApplication app = MyApplication.getInstance();
        String theme = app.selectedTheme.toString().toLowerCase();
        // The expected length comes from probing the raw resource named after the theme in lower
        // case, converted from seconds to ms and truncated.
        long durationMs = (long) (TestMedia.probe(new File("src/main/res/raw/theme_music_" + theme + ".mp3"), "a") * 1000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        SelectEffectActivity editor = Robolectric.buildActivity(SelectEffectActivity.class,
                new Intent().putExtra("processedImagePath", croppedPath)).setup().get();
        // The editor has not chosen its audio until this becomes non-null, so the wait comes
        // before the players are checked.
        TestMedia.idleUntil(10000, () -> app.getSelectedAudio() != null);
        // A device reports the prepared player to the listener AudioCopyThread sets after prepare()
        for (MediaPlayer player : players) {
            // Only players whose source is temp.mp3 and whose prepared listener is set get the
            // callback.
            if (shadowOf(player).getOnPreparedListener() != null && shadowOf(player).getDataSource().equals(DataSource.toDataSource(music.getAbsolutePath()))) {
                shadowOf(player).invokePreparedListener();
            }
        }
        // After preparing, the selected audio's duration matches the probed length within 1 ms.
        assertEquals(durationMs, app.getSelectedAudio().duration, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    @Test
    public void cropThenDoneRendersTheVideo() throws Exception {
        PhotoCroupActivity crop = cropScreen(photo("pick.jpg", 120, 80));
        ImageView shown = (ImageView) crop.getSupportFragmentManager().findFragmentByTag("UCropFragment").getView();
        // The crop fragment first shows the whole 120-pixel-wide bitmap.
        assertEquals(120, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        TextView title = crop.findViewById(R.id.toolbar_title);
        assertEquals("Crop Photo", title.getText().toString());
        // The title color differs from the toolbar background, so the title is visible.
        assertNotEquals(((ColorDrawable) ((Toolbar) crop.findViewById(R.id.toolbar)).getBackground()).getColor(), title.getCurrentTextColor());

        shadowOf(crop).clickMenuItem(R.id.menu_crop);
        // started returns the intent that launched the editor.
        String cropped = started(crop, SelectEffectActivity.class).getStringExtra("processedImagePath");
        File expected = new File(new File(crop.getFilesDir(), crop.getString(R.string.mainFolder)), "SampleCropImage.jpg");
        assertEquals(expected.getAbsolutePath(), cropped);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped, size);
        // A 120×80 photo is cropped to a square of its shorter side, 80×80, saved as JPEG.
        assertEquals(80, size.outWidth);
        assertEquals(80, size.outHeight);
        assertEquals("image/jpeg", size.outMimeType);

        SelectEffectActivity editor = editor(cropped);
        // Done writes bitmap_temp.png at once and shows the loading dialog.
        editor.findViewById(R.id.iv_next_done).performClick();
        assertTrue(new File(StorageConstants.baseDirectory, "bitmap_temp.png").exists());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The render starts 6 s after the loading dialog shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Waits up to 120000 ms for the viewer to be started.
        TestMedia.idleUntil(120000, () -> shadowOf(editor).peekNextStartedActivity() != null);
        File video = new File(started(editor, VideoViewActivity.class).getStringExtra("filepath"));
        // The video lands in the app's folder, named with the lyrical.status prefix. It runs 30 s
        // within 1.5 s and has an audio stream.
        assertEquals(new File(StorageConstants.baseDirectory, "Photo Effect Animation Video Maker"), video.getParentFile());
        assertTrue(video.getName().startsWith("lyrical.status"));
        assertEquals(30, TestMedia.probe(video, "v"), 1.5);
        assertTrue(TestMedia.probe(video, "a") > 0);
        // On success the dialog closes, and its text last read "Exporting Video".
        assertFalse(loading.isShowing());
        assertTrue(((TextView) loading.findViewById(R.id.iv_textprocess)).getText().toString().startsWith("Exporting Video"));
        // The first pass's video is gone once the stamped one is written
        assertEquals(0, new File(StorageConstants.baseDirectory, "Lastvideos").list().length);
    }

    @Test
    public void failedStampPassClosesTheLoadingDialog() throws Exception {
        SelectEffectActivity editor = editor(photo("stamp.jpg", 40, 40).getAbsolutePath());
        editor.findViewById(R.id.iv_next_done).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The second pass stamps this picture over the video: without it, that pass fails
        assertTrue(new File(StorageConstants.baseDirectory, "bitmap_temp.png").delete());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Waits for the background ffmpeg work before checking the result.
        TestMedia.awaitFfmpeg(3);
        assertFalse(loading.isShowing());
        // A failed pass closes the dialog and starts no viewer.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void songWithQuoteInItsNameBecomesTheVideosMusic() throws Exception {
        SelectEffectActivity editor = editor(photo("song.jpg", 40, 40).getAbsolutePath());
        AudioTrack song = new AudioTrack();
        // Apostrophes in the file name must survive being passed to ffmpeg. The file holds a 10 s
        // tone.
        song.path = TestMedia.ffmpeg(new File(editor.getExternalFilesDir("Music"), "Rock'n'roll.mp3"),
                "-f", "lavfi", "-i", "sine=frequency=440:duration=10").getAbsolutePath();
        song.duration = 10000;
        // Replaces the theme music the editor had selected.
        MyApplication.getInstance().setSelectedAudio(song);
        editor.findViewById(R.id.iv_next_done).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        TestMedia.awaitFfmpeg(3);
        File video = new File(started(editor, VideoViewActivity.class).getStringExtra("filepath"));
        assertTrue(TestMedia.probe(video, "a") > 0);
    }

    @Test
    public void themeThumbnailSwitchesTheOverlayAndTapPausesIt() throws Exception {
        SelectEffectActivity editor = editor(photo("square.jpg", 40, 40).getAbsolutePath());
        // The theme folder holds eight themes; selectedTheme indexes into this listing.
        File[] themes = new File(LogoAssets.getThemeDir(editor)).listFiles();
        assertEquals(8, themes.length);
        int first = editor.selectedTheme;
        assertTrue(frameOf(editor, themes[first]) > 0);
        // Picks any theme other than the current one.
        int other = first == 0 ? 1 : 0;
        ((ViewGroup) editor.findViewById(R.id.effectLayout)).getChildAt(other).findViewById(R.id.effectItem).performClick();
        assertEquals(other, editor.selectedTheme);
        shadowOf(Looper.getMainLooper()).idle();
        // The overlay animates: 50 ms later it shows a different frame of the same theme.
        int frame = frameOf(editor, themes[other]);
        assertTrue(frame > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(frameOf(editor, themes[other]) > 0);
        assertTrue(frame != frameOf(editor, themes[other]));

        View preview = editor.findViewById(R.id.effectPreviewLayout);
        // A tap pauses the overlay, so the frame is unchanged after 500 ms. A second tap resumes
        // it, and the frame changes within 100 ms.
        preview.performClick();
        frame = frameOf(editor, themes[other]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(frame, frameOf(editor, themes[other]));
        preview.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(frame != frameOf(editor, themes[other]));
    }

    /** Which of the theme's frames dN.png the overlay shows, or 0. */
    private static int frameOf(SelectEffectActivity editor, File theme) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.ivOverlay)).getDrawable()).getBitmap();
        // Each frame is decoded and compared pixel by pixel; 0 means the overlay shows none of
        // frames 1 to 20.
        for (int i = 1; i <= 20; i++) {
            if (shown.sameAs(BitmapFactory.decodeFile(new File(theme, "d" + i + ".png").getPath()))) {
                return i;
            }
        }
        return 0;
    }

    @Test
    public void failedCropStaysAndBackWithoutAdGoesHome() throws Exception {
        File notAnImage = photo("broken.jpg", 60, 40);
        // The file is overwritten with text, so it cannot be decoded.
        Files.write(notAnImage.toPath(), "not a picture".getBytes());
        PhotoCroupActivity crop = cropScreen(notAnImage);
        // A failed crop stays on this screen, starts nothing and shows a toast naming the file.
        shadowOf(crop).clickMenuItem(R.id.menu_crop);
        assertNull(shadowOf(crop).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(notAnImage.getName()));

        // Back opens the dashboard and finishes the crop screen.
        crop.onBackPressed();
        started(crop, DashboardActivity.class);
        assertTrue(crop.isFinishing());
    }
}
