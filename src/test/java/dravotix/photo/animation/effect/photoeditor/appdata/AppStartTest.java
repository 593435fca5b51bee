/*
 * Robolectric tests, with native graphics, of how the app starts. The splash must open the
 * dashboard only after about four seconds and then finish. The dashboard is drawn to a PNG file.
 * Each dashboard button must start its own screen; the photo and video buttons do so through an
 * ACTION_PICK result whose media-store Uri the app must turn back into a file path. TestMedia sets
 * up the media store, makes the image and video files, and finds the started activities.
 */
package dravotix.photo.animation.effect.photoeditor.appdata;

import static dravotix.photo.animation.effect.photoeditor.appdata.TestMedia.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import dravotix.photo.animation.effect.photoeditor.appdata.Activity.DashboardActivity;
import dravotix.photo.animation.effect.photoeditor.appdata.Activity.GalleryActivity;
import dravotix.photo.animation.effect.photoeditor.appdata.Activity.PhotoCroupActivity;
import dravotix.photo.animation.effect.photoeditor.appdata.Activity.SplashActivity;
import dravotix.photo.animation.effect.photoeditor.appdata.Activity.VideoPreviewActivity;
import dravotix.photo.animation.effect.photoeditor.appdata.CreationTab.My_Creation_Activity;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

/** The app starts at the splash, goes on to the home screen, and each home entry starts its screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void splashOpensHomeScreenAndWritesItsPicture() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing has started after 3900 ms, but something has after 200 ms more, which pins the
        // splash delay to between 3.9 and 4.1 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The Intent the splash started is used to build the dashboard, just as the system would
        // launch it.
        Intent home = started(splash, DashboardActivity.class);
        assertTrue(splash.isFinishing());

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, home).setup().get();
        View root = dashboard.getWindow().getDecorView();
        // The decor view is sized after setup, so the picture matches the laid-out screen; a white
        // base makes transparent areas come out white in the PNG.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, so the printed absolute path shows where
        // the picture went.
        File out = new File("target/home-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Home screen picture: " + out.getAbsolutePath());
    }

    @Test
    public void homeEntriesStartTheirScreens() throws Exception {
        TestMedia.installMediaStore();
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
        // A 40x30 red image registered under id 1. The video is one second of 64x48 test pattern
        // at 10 fps, registered under id 2.
        Uri image = TestMedia.addMedia("images", TestMedia.makeImage(new File(dir, "a.jpg"), 40, 30, Color.RED), 1);
        File videoFile = TestMedia.ffmpeg(new File(dir, "v.mp4"), "-f", "lavfi", "-i", "testsrc=duration=1:size=64x48:rate=10");
        Uri video = TestMedia.addMedia("video", videoFile, 2);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(dashboard);

        dashboard.findViewById(R.id.btnSlideshow).performClick();
        // The default of true makes a missing extra fail the test, so the slideshow entry must
        // send onActivity as false.
        assertFalse(started(dashboard, GalleryActivity.class).getBooleanExtra("onActivity", true));

        dashboard.findViewById(R.id.btnPhotoEffect).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick as a gallery would: RESULT_OK with the content Uri of the image.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        // The app must resolve the content Uri to the absolute file path it was registered with.
        assertEquals(new File(dir, "a.jpg").getAbsolutePath(), started(dashboard, PhotoCroupActivity.class).getStringExtra("imgUri"));

        dashboard.findViewById(R.id.btnVideoEffect).performClick();
        pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(video));
        assertEquals(videoFile.getAbsolutePath(), started(dashboard, VideoPreviewActivity.class).getStringExtra("path"));

        dashboard.findViewById(R.id.btnMyCreations).performClick();
        started(dashboard, My_Creation_Activity.class);
    }
}
