/*
 * Robolectric tests drive the slideshow from the home screen through the gallery, arrange and
 * preview screens to a finished video file. setUp writes three single-colour JPEGs, registers them
 * in the test media store, gives the shadow player a length for the theme music, and records every
 * MediaPlayer created. Helpers either pick through the real gallery or fill MyApplication's static
 * selection directly. They also run the last started ImageCreatorService to its completion flag
 * and run CreateVideoService's work on a worker thread. Each step reads the next started service
 * or activity from the shadow application, so a helper must follow the screen action that queued
 * that start.
 */
package dravotix.photo.animation.effect.photoeditor.appdata;

import static dravotix.photo.animation.effect.photoeditor.appdata.TestMedia.idleUntil;
import static dravotix.photo.animation.effect.photoeditor.appdata.TestMedia.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import d.a.a.a.a.b.b.ImageItem;

import dravotix.photo.animation.effect.photoeditor.appdata.Activity.ArrangeActivity;
import dravotix.photo.animation.effect.photoeditor.appdata.Activity.DashboardActivity;
import dravotix.photo.animation.effect.photoeditor.appdata.Activity.GalleryActivity;
import dravotix.photo.animation.effect.photoeditor.appdata.Activity.PreviewActivity;
import dravotix.photo.animation.effect.photoeditor.appdata.Activity.ProgressActivity;
import dravotix.photo.animation.effect.photoeditor.appdata.Activity.VideoViewActivity;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.LogoAssets;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.MyApplication;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.StorageConstants;
import dravotix.photo.animation.effect.photoeditor.appdata.service.CreateVideoService;
import dravotix.photo.animation.effect.photoeditor.appdata.service.ImageCreatorService;

import ffmpeg.command.exec.FfmpegExecutor;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

import video.maker.effect.photo.editor.data.model.AudioTrack;

/** The slideshow: pick photos in the gallery, arrange them, preview the rendered frames, create the video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideshowFlowTest {
    /**
     * One solid colour per picture, so a picture's place in any later list can be checked by
     * sampling a single pixel; the array length also sets how many grid cells the gallery must
     * show.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    private final File[] pictures = new File[COLORS.length];
    /**
     * A copy-on-write list can be added to from any thread while the test iterates it; players are
     * kept in creation order, and index 0 is the one awaitMusic prepares.
     */
    private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // What SplashActivity does before the home screen
        MyApplication.initAds();
        MyApplication.preloadAds();
        TestMedia.installMediaStore();
        File dir = app.getExternalFilesDir("DCIM");
        for (int i = 0; i < COLORS.length; i++) {
            pictures[i] = TestMedia.makeImage(new File(dir, "p" + i + ".jpg"), 60, 40, COLORS[i]);
            // The third argument grows with the index, so the last picture (blue) ranks newest;
            // with newest first the grid reads blue, green, red.
            TestMedia.addMedia("images", pictures[i], i + 1);
        }
        // The theme music is copied to temp.mp3 and played from there: the host's player is given its length
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(StorageConstants.tempDir, "temp.mp3").getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(4075, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** The gallery opened from the home screen's Slideshow entry, its images loaded. */
    private GalleryActivity openGallery() throws Exception {
        DashboardActivity home = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        home.findViewById(R.id.btnSlideshow).performClick();
        // The gallery is built from the intent the home screen actually started, so any extras the
        // Slideshow entry puts on it reach the gallery.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, started(home, GalleryActivity.class)).setup().get();
        GridView grid = gallery.findViewById(R.id.gridview_sub);
        // Images load after setup, so the method polls until the adapter exists and shows one cell
        // per picture.
        idleUntil(10000, () -> grid.getAdapter() != null && grid.getChildCount() == COLORS.length);
        return gallery;
    }

    /**
     * Positions may repeat, because one cell can be picked more than once; idling the main looper
     * afterwards runs work the clicks posted.
     */
    private static void pick(GalleryActivity gallery, int... positions) {
        GridView grid = gallery.findViewById(R.id.gridview_sub);
        for (int position : positions) {
            grid.getChildAt(position).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pictures as the app's picks, as the gallery leaves them. */
    private MyApplication selectAll() {
        // This fills both the ImageItem list and the static path list with the original files, as
        // a gallery pass would leave them, without the copies under .SelectedImage; only the path
        // list is cleared first.
        MyApplication myApp = MyApplication.getInstance();
        MyApplication.selectedImagePaths.clear();
        for (File picture : pictures) {
            ImageItem item = new ImageItem();
            item.setPath(picture.getAbsolutePath());
            myApp.addSelectedImage(item);
            MyApplication.selectedImagePaths.add(picture.getAbsolutePath());
        }
        return myApp;
    }

    /** Runs the service's work on a thread of its own, as IntentService does; returns what it threw. */
    private static Throwable[] handleOnWorker(CreateVideoService service, Intent intent) {
        // A one-slot array lets the lambda hand back what it threw; the method returns before the
        // worker ends, so callers must wait for some other sign of completion before they read the
        // slot.
        Throwable[] failure = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                service.onHandleIntent(intent);
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        // A daemon thread cannot keep the JVM alive if the service's work hangs past the test.
        worker.setDaemon(true);
        worker.start();
        return failure;
    }

    /** Waits for the theme music's length, read by the OnPreparedListener the app sets right after prepare(). */
    private void awaitMusic() throws Exception {
        idleUntil(10000, () -> MyApplication.getInstance().getSelectedAudio() != null);
        // A duration of 0 means the prepared event fired before the listener was attached, so the
        // test fires it again on the first recorded player.
        if (MyApplication.getInstance().getSelectedAudio().duration == 0) {
            // The host delivered the prepared event before the listener was set; a device delivers it to that listener
            shadowOf(players.get(0)).invokePreparedListener();
        }
    }

    /** Runs the ImageCreatorService start the app made last, on the given instance (a new one when null), to its end. */
    private ServiceController<ImageCreatorService> render(ServiceController<ImageCreatorService> service, String theme) throws Exception {
        // This consumes the next queued service start, so it must run after the screen action that
        // asked for rendering, and before any later start is queued.
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull("frame rendering not started", start);
        assertEquals(ImageCreatorService.class.getName(), start.getComponent().getClassName());
        assertEquals(theme, start.getStringExtra("selected_theme"));
        // Reusing an existing instance through withIntent checks that a second start on the same
        // service renders again; with null a fresh service is built.
        service = service == null ? Robolectric.buildService(ImageCreatorService.class, start).create() : service.withIntent(start);
        service.startCommand(0, 1);
        // The wait polls the static completion flag, and it allows up to 60 s because the frames
        // are really drawn.
        idleUntil(60000, () -> ImageCreatorService.isImageComplete);
        // Three pictures give 90 frame paths here.
        assertEquals(90, MyApplication.getInstance().imagePaths.size());
        return service;
    }

    /**
     * Pixel (5, 5) lies well inside the 60×40 image, away from edges where JPEG blocks bleed.
     */
    private static int colorOf(String path) {
        return BitmapFactory.decodeFile(path).getPixel(5, 5);
    }

    @Test
    public void picksArrangedPreviewedAndCreatedAsVideo() throws Exception {
        GalleryActivity gallery = openGallery();
        // Newest first: blue, green, red; picked as green, blue, red
        pick(gallery, 1, 0, 2);
        gallery.findViewById(R.id.iv_next).performClick();
        MyApplication myApp = MyApplication.getInstance();
        assertEquals(3, myApp.getSelectedImages().size());
        int[] expected = {Color.GREEN, Color.BLUE, Color.RED};
        for (int i = 0; i < 3; i++) {
            String copy = myApp.getSelectedImages().get(i).path;
            // Copies are named by pick order with two digits: img00.jpg, img01.jpg, img02.jpg
            // under .SelectedImage.
            assertEquals(new File(StorageConstants.baseDirectory, String.format(".SelectedImage/img%02d.jpg", i)).getAbsolutePath(), copy);
            // JPEG shifts channel values slightly, so only the high nibble of each channel is
            // compared: red 0xFFFF0000 & 0xF0F0F0 = 0xF00000, and a decoded 0xFFFE0101 gives the
            // same.
            assertEquals(expected[i] & 0xF0F0F0, colorOf(copy) & 0xF0F0F0);
        }

        ArrangeActivity arrange = Robolectric.buildActivity(ArrangeActivity.class, started(gallery, ArrangeActivity.class)).setup().get();
        arrange.findViewById(R.id.imgOk).performClick();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, started(arrange, PreviewActivity.class)).setup().get();
        // Opening the preview queued the frame render; it has to finish before the music wait and
        // the create tap.
        render(null, "Classic");
        awaitMusic();

        preview.findViewById(R.id.iv_next_done).performClick();
        // Six seconds of main-looper time let delayed work after the tap run, so the
        // CreateVideoService start is queued before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent create = shadowOf(app).getNextStartedService();
        assertEquals(CreateVideoService.class.getName(), create.getComponent().getClassName());
        Throwable[] failure = handleOnWorker(Robolectric.buildService(CreateVideoService.class, create).create().get(), create);
        Intent[] player = new Intent[1];
        // The assignment inside the condition keeps the started intent; encoding runs on the
        // worker, so up to two minutes are allowed.
        idleUntil(120000, () -> (player[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The failure slot is read only after the player screen started, the sign that the
        // worker's work ended.
        assertNull(failure[0]);
        assertEquals(VideoViewActivity.class.getName(), player[0].getComponent().getClassName());
        File video = new File(player[0].getStringExtra("filepath"));
        assertEquals(new File(StorageConstants.baseDirectory, "Photo Effect Animation Video Maker"), video.getParentFile());
        assertTrue(video.isFile());
        // The video stream should last 3 pictures × 2.5 s = 7.5 s, give or take 0.5 s.
        assertEquals(3 * 2.5, TestMedia.probe(video, "v"), 0.5);
    }

    @Test
    public void nextNeedsThreeToFiftyPicks() throws Exception {
        GalleryActivity gallery = openGallery();
        // Two picks are one short of the minimum, so Next shows a toast and starts nothing.
        pick(gallery, 0, 1);
        gallery.findViewById(R.id.iv_next).performClick();
        assertEquals("Please Add at least 3 Images", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // One picture may be picked again and again: 51 picks are too many
        pick(gallery, new int[49]);
        assertEquals("(51)", ((TextView) gallery.findViewById(R.id.tv_count)).getText().toString());
        gallery.findViewById(R.id.iv_next).performClick();
        assertEquals("Max 50 Images", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // A refused Next copies nothing into the app's selected images.
        assertTrue(MyApplication.getInstance().getSelectedImages().isEmpty());
    }

    @Test
    public void previewRendersAgainAfterThemeChangeAndAfterGalleryLeftWithoutResult() throws Exception {
        // Only the ImageItem list is filled; the static path list is left as it was.
        MyApplication myApp = MyApplication.getInstance();
        for (File picture : pictures) {
            ImageItem item = new ImageItem();
            item.setPath(picture.getAbsolutePath());
            myApp.addSelectedImage(item);
        }
        // The preview is built with no intent, as if it were opened on its own, and it queues a
        // render start.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        // Add photo is tapped while the frames are being rendered; the gallery is left with back
        preview.findViewById(R.id.ll_ibAddPhoto_click).performClick();
        Intent galleryIntent = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertTrue(galleryIntent.getBooleanExtra("onActivity", false));
        Intent start = shadowOf(app).getNextStartedService();
        ServiceController<ImageCreatorService> service = Robolectric.buildService(ImageCreatorService.class, start).create().startCommand(0, 1);
        // The start queued before the gallery opened is run; the test then waits until no thread
        // whose class ends in $RenderThread is alive, so that run has ended.
        idleUntil(10000, () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().endsWith("$RenderThread")));
        // No frame paths were recorded while the gallery was open.
        assertTrue(myApp.imagePaths.isEmpty());
        // A cancelled result from the gallery must make the preview ask for the frames again,
        // which the following render call checks on the same service instance.
        shadowOf(preview).receiveResult(galleryIntent, Activity.RESULT_CANCELED, null);
        render(service, "Classic");

        // Another movie theme: the frames are rendered again for it
        preview.findViewById(R.id.ll_ivStyle_theme_click).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView themes = preview.findViewById(R.id.rvThemes);
        // The theme at adapter position 1 is chosen from the theme list.
        themes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.clickableView).performClick();
        assertEquals(View.VISIBLE, PreviewActivity.loaderView.getVisibility());
        // One second of looper time lets the preview queue the new render start after the loader
        // is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        render(null, "Soft");
        // The last of the 90 frames lies under the new theme's image directory, so frames were
        // drawn for it and not reused.
        assertTrue(myApp.imagePaths.get(89).startsWith(StorageConstants.getImageDirectory("Soft").getAbsolutePath()));
    }

    @Test
    public void restoredPickIsRemovedFromTheStrip() throws Exception {
        selectAll();
        // Opening with onActivity true shows the existing picks in the strip above the grid.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, new Intent().putExtra("onActivity", true)).setup().get();
        GridView grid = gallery.findViewById(R.id.gridview_sub);
        idleUntil(10000, () -> grid.getAdapter() != null && grid.getChildCount() == COLORS.length);
        RecyclerView strip = gallery.findViewById(R.id.recyclerView);
        // Tapping a strip item's image removes that pick, so three picks drop to two in both the
        // counter and the static path list.
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageview).performClick();
        assertEquals("(2)", ((TextView) gallery.findViewById(R.id.tv_count)).getText().toString());
        assertEquals(2, MyApplication.selectedImagePaths.size());
    }

    @Test
    public void progressScreenWithoutCapturedBitmapCloses() {
        // With no captured bitmap the progress screen finishes at once and never starts the video
        // service.
        PreviewActivity.capturedBitmap = null;
        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class).setup().get();
        assertTrue(progress.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void previewRunsOneTickChainTakesStickerPacksAndReleasesItsPlayers() throws Exception {
        selectAll();
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class).setup();
        PreviewActivity preview = controller.get();
        render(null, "Classic");
        awaitMusic();
        // Playback runs; a theme thumbnail tapped starts it again: one frame a tick (75 ms) all the same
        ViewGroup effects = preview.findViewById(R.id.effectLayout);
        effects.getChildAt(1).findViewById(R.id.effectItem).performClick();
        // 750 ms at one frame per 75 ms tick is 10 frames; the tolerance of 1 allows for where the
        // restart lands within a tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        assertEquals(10, ((SeekBar) preview.findViewById(R.id.sbPlayTime)).getProgress(), 1);

        // A sticker pack chosen in the store is shown in the sticker grid
        preview.findViewById(R.id.ibAddStrickers).performClick();
        // The result is delivered directly with request code 444 and a pack name; the sticker grid
        // then holds three items.
        preview.onActivityResult(444, Activity.RESULT_OK, new Intent().putExtra("result", "stiker"));
        assertEquals(3, ((RecyclerView) preview.findViewById(R.id.rvselect_strickers)).getAdapter().getItemCount());

        // Back from the music picker the player is made again; leaving the preview releases every one it made
        preview.findViewById(R.id.ll_ibAddMusic_click).performClick();
        shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("result", false));
        // Driving the activity through pause, stop and destroy is what must release the players.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The first player only read the theme music's length
        assertTrue(players.size() > 2);
        // Every player after the first must reach END, the state release() leaves a player in.
        for (MediaPlayer player : players.subList(1, players.size())) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void songWithQuoteInItsNameAndNoKnownLengthBecomesTheVideosMusic() throws Exception {
        MyApplication myApp = selectAll();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        render(null, "Classic");
        awaitMusic();
        AudioTrack song = new AudioTrack();
        // A 10-second 440 Hz tone is written with ffmpeg to a name holding an apostrophe, and no
        // duration is set on the track.
        song.path = TestMedia.ffmpeg(new File(app.getExternalFilesDir("Music"), "Rock'n'roll.mp3"),
                "-f", "lavfi", "-i", "sine=frequency=440:duration=10").getAbsolutePath();
        myApp.setSelectedAudio(song);

        preview.findViewById(R.id.iv_next_done).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent create = shadowOf(app).getNextStartedService();
        Throwable[] failure = handleOnWorker(Robolectric.buildService(CreateVideoService.class, create).create().get(), create);
        Intent[] player = new Intent[1];
        idleUntil(60000, () -> (player[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNull(failure[0]);
        // The audio stream must match the 3 × 2.5 s video within 0.5 s, although the song lasts 10
        // s.
        assertEquals(3 * 2.5, TestMedia.probe(new File(player[0].getStringExtra("filepath")), "a"), 0.5);
    }

    @Test
    public void deviceWithoutFfmpegIsToldSo() throws Exception {
        Field supported = FfmpegExecutor.class.getDeclaredField("supported");
        supported.setAccessible(true);
        // The executor's private supported field is set to false on its singleton, so the service
        // sees a device without ffmpeg.
        supported.set(FfmpegExecutor.getInstance(app), false);
        try {
            MyApplication myApp = selectAll();
            AudioTrack song = new AudioTrack();
            // The service expects the state a preview and render would leave: a chosen song with
            // its length, the theme's image directory, a frame pattern and the completion flag.
            song.path = new File(StorageConstants.tempDir, "temp.mp3").getAbsolutePath();
            song.duration = 4075;
            myApp.setSelectedAudio(song);
            StorageConstants.getImageDirectory(myApp.selectedTheme.toString()).mkdirs();
            LogoAssets.framePattern = new File(StorageConstants.tempDir, "d%d.png").getAbsolutePath();
            ImageCreatorService.isImageComplete = true;
            Throwable[] failure = handleOnWorker(Robolectric.buildService(CreateVideoService.class).create().get(), new Intent());
            // The test waits until the service clears the selection or throws; a service with no
            // start intent is given an empty Intent.
            idleUntil(10000, () -> myApp.getSelectedImages().isEmpty() || failure[0] != null);
            // Idling lets the toast posted to the main thread appear.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(failure[0]);
            assertEquals("Your Device is not Supported", ShadowToast.getTextOfLatestToast());
        } finally {
            // The field is set back to null in finally, so later tests on the singleton do not see
            // false.
            supported.set(FfmpegExecutor.getInstance(app), null);
        }
    }
}
