/*
 * Robolectric tests, with native graphics, of the saved-videos screens. Each test writes short
 * test videos into the app's output folder, setting their modified times to control the list
 * order. It then drives My_Creation_Activity, CreationActivity and VideoViewActivity with real
 * touch events, popup menus, dialogs and clicks. Sharing is checked by adding fake handler
 * activities to the package manager and reading the shared content Uri back byte for byte. setUp
 * prepares the ads, clears FileProvider's cached roots and makes unhandled intents fail.
 */
package dravotix.photo.animation.effect.photoeditor.appdata;

import static dravotix.photo.animation.effect.photoeditor.appdata.TestMedia.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import dravotix.photo.animation.effect.photoeditor.appdata.Activity.CreationActivity;
import dravotix.photo.animation.effect.photoeditor.appdata.Activity.DashboardActivity;
import dravotix.photo.animation.effect.photoeditor.appdata.Activity.VideoViewActivity;
import dravotix.photo.animation.effect.photoeditor.appdata.CreationTab.My_Creation_Activity;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.MyApplication;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.SquareRelativeLayout;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.StorageConstants;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

/** My creations and CreationActivity list, play, share and delete the saved videos; the player plays and shares one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationsTest {
    /**
     * The application id; the asserts build the two FileProvider authorities from it, with
     * .fileprovider for the player and .provider for CreationActivity.
     */
    private static final String PKG = "photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker";
    private File folder;

    @Before
    public void setUp() {
        // The folder under StorageConstants.baseDirectory that both list screens read the saved
        // videos from.
        folder = new File(StorageConstants.baseDirectory, "Photo Effect Animation Video Maker");
        // The splash sets up the ads before any of these screens opens.
        MyApplication.initAds();
        MyApplication.preloadAds();
        // A device's files folder stays put; Robolectric gives each test a new one, so drop the
        // folders FileProvider remembered from the test before.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // As on a device, starting an activity nothing handles fails; the system's chooser is there.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only the system chooser is there from the start. Instagram is added in one test;
        // WhatsApp is never added, so that share button must report it missing.
        installApp("android", Intent.ACTION_CHOOSER, null);
    }

    /**
     * Adds an activity pkg.Main with a filter for this action, and for the MIME type when one is
     * given. CATEGORY_DEFAULT is needed because an implicit startActivity only matches filters
     * that carry it.
     */
    private static void installApp(String pkg, String action, String type) {
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = type == null ? new IntentFilter(action) : IntentFilter.create(action, type);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /**
     * age is in milliseconds before now; for example, first.mp4 at 60000 is a minute older than
     * second.mp4 at 0, so newest-first order puts second.mp4 at position 0.
     */
    private File video(String name, long age) throws Exception {
        File f = TestMedia.ffmpeg(new File(folder, name), "-f", "lavfi", "-i", "testsrc=duration=1:size=64x48:rate=10", "-pix_fmt", "yuv420p");
        f.setLastModified(System.currentTimeMillis() - age);
        return f;
    }

    /** Runs the main looper past the next frames, so changed lists are laid out again. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View item(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, which
        // is why callers run idle after the list changes.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) item(list, position).findViewById(R.id.tv_filename)).getText().toString();
    }

    /** A finger on the item, through the RecyclerView: a tap, or held past the long-press timeout. */
    private static void touch(RecyclerView list, int position, boolean hold) {
        // The child's left and top are relative to the RecyclerView, so the centre point is in the
        // coordinates the list expects for its events.
        View child = item(list, position);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // DOWN and UP share the same down time, so they form one gesture. Holding for 1000 ms goes
        // well past the long-press timeout, while 50 ms stays a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold ? 1000 : 50));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Taps the entry with this title in the popup menu the app showed last. */
    private static void popupItem(String title) {
        // The content of the latest popup window is a ListView whose items are the MenuItems,
        // matched here by title.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((android.view.MenuItem) menu.getAdapter().getItem(i)).getTitle()))) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** The shared Uri reads back, through the app's content resolver, as the saved video. */
    private static void readsBack(Uri uri, File file) throws Exception {
        // Copying the shared Uri through the content resolver and comparing bytes shows that the
        // provider serves exactly the saved file.
        File copy = File.createTempFile("shared", ".mp4");
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            java.nio.file.Files.copy(in, copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.file.Files.readAllBytes(copy.toPath()));
    }

    private VideoViewActivity player(File file) throws Exception {
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class,
                new Intent().putExtra("filepath", file.getAbsolutePath())).setup().get();
        // A device prepares the video and calls the view's OnPreparedListener with its player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(file.getAbsolutePath());
        mp.prepare();
        ShadowVideoView view = Shadow.extract(player.findViewById(R.id.videoView));
        view.setDuration(65000);
        // Called by hand after setup, so the activity's listener sets up the seek bar and the
        // duration text from a player that is already prepared.
        view.getOnPreparedListener().onPrepared(mp);
        return player;
    }

    @Test
    public void listsNewestFirstDeletesFromBothScreensAndSharesToInstagram() throws Exception {
        File older = video("first.mp4", 60000);
        File newer = video("second.mp4", 0);

        My_Creation_Activity creations = Robolectric.buildActivity(My_Creation_Activity.class).setup().get();
        idle();
        RecyclerView list = creations.findViewById(R.id.gridview);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("second.mp4", name(list, 0));
        assertEquals("first.mp4", name(list, 1));

        // The long press selects position 0, which is second.mp4, so delete must remove only the
        // newer file.
        touch(list, 0, true);
        assertEquals(View.VISIBLE, creations.findViewById(R.id.btndelete).getVisibility());
        creations.findViewById(R.id.btndelete).performClick();
        idle();
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("first.mp4", name(list, 0));

        // CreationActivity reads the same folder, so only first.mp4 is left for it to show and
        // delete.
        CreationActivity creation = Robolectric.buildActivity(CreationActivity.class).setup().get();
        idle();
        RecyclerView grid = creation.findViewById(R.id.gridview);
        item(grid, 0).findViewById(R.id.overflow).performClick();
        idle();
        popupItem("Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(older.exists());
        assertEquals(0, grid.getAdapter().getItemCount());

        File kept = video("third.mp4", 0);
        installApp("com.instagram.android", Intent.ACTION_SEND, "video/*");
        VideoViewActivity player = player(kept);
        player.findViewById(R.id.iv_instagram).performClick();
        Intent send = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.instagram.android", send.getPackage());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(PKG + ".fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/third.mp4"));
        readsBack(uri, kept);

        assertEquals("01:05", player.formatTime(65000));
        // Past an hour the player's format adds hours: 3725000 ms is 1 h 2 min 5 s.
        assertEquals("01:02:05", player.formatTime(3725000));
    }

    @Test
    public void selectionTapsAddAndRemoveCancelEndsItAndBackGoesHome() throws Exception {
        File older = video("first.mp4", 60000);
        File newer = video("second.mp4", 0);
        My_Creation_Activity creations = Robolectric.buildActivity(My_Creation_Activity.class).setup().get();
        idle();
        RecyclerView list = creations.findViewById(R.id.gridview);
        View delete = creations.findViewById(R.id.btndelete);

        // A long press selects second.mp4, a tap adds first.mp4, and a tap on second.mp4 removes
        // it again, leaving only first.mp4. In selection mode these taps must not open the player.
        touch(list, 0, true);
        touch(list, 1, false);
        touch(list, 0, false);
        assertNull(shadowOf(creations).getNextStartedActivity());
        delete.performClick();
        idle();
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertEquals(1, list.getAdapter().getItemCount());

        touch(list, 0, true);
        creations.findViewById(R.id.btncancel).performClick();
        idle();
        assertEquals(View.GONE, delete.getVisibility());
        // performClick runs the listener even on a GONE view; with the selection cleared, it must
        // only show a toast and delete nothing.
        delete.performClick();
        assertEquals("Please Select Video", ShadowToast.getTextOfLatestToast());
        assertTrue(newer.exists());
        touch(list, 0, false);
        assertEquals(newer.getAbsolutePath(), started(creations, VideoViewActivity.class).getStringExtra("filepath"));
        // and so does the next one
        touch(list, 0, true);
        creations.findViewById(R.id.btncancel).performClick();
        idle();
        assertEquals(View.GONE, delete.getVisibility());
        // After a second long press and cancel, a tap opens the player again, so cancel fully
        // leaves selection mode each time.
        touch(list, 0, false);
        assertEquals(newer.getAbsolutePath(), started(creations, VideoViewActivity.class).getStringExtra("filepath"));

        creations.onBackPressed();
        started(creations, DashboardActivity.class);
    }

    @Test
    public void emptyFolderShowsNoDataAndCreationActivityPlaysAndShares() throws Exception {
        // The folder exists but holds no videos, so both screens must show their no-data text.
        folder.mkdirs();
        My_Creation_Activity creations = Robolectric.buildActivity(My_Creation_Activity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, creations.findViewById(R.id.tv_no_data).getVisibility());
        CreationActivity empty = Robolectric.buildActivity(CreationActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_no_data).getVisibility());

        File file = video("first.mp4", 0);
        CreationActivity creation = Robolectric.buildActivity(CreationActivity.class).setup().get();
        idle();
        assertEquals(View.GONE, creation.findViewById(R.id.tv_no_data).getVisibility());
        RecyclerView grid = creation.findViewById(R.id.gridview);
        item(grid, 0).findViewById(R.id.squreimageview).performClick();
        assertEquals(file.getAbsolutePath(), started(creation, VideoViewActivity.class).getStringExtra("filepath"));

        item(grid, 0).findViewById(R.id.overflow).performClick();
        idle();
        popupItem("Share");
        Intent chooser = shadowOf(creation).getNextStartedActivity();
        assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(PKG + ".provider", uri.getAuthority());
        readsBack(uri, file);
    }

    @Test
    public void squareLayoutTakesTheSmallerSideWhateverTheMeasureModes() {
        SquareRelativeLayout square = new SquareRelativeLayout(RuntimeEnvironment.getApplication());
        // The width is exactly 300 and the height is at most 800, so both sides come out at the
        // smaller value, 300.
        square.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        assertEquals(300, square.getMeasuredWidth());
        assertEquals(300, square.getMeasuredHeight());
    }

    @Test
    public void playerPlaysPausesSeeksSaysNotInstalledAndGoesHome() throws Exception {
        File file = video("first.mp4", 0);
        VideoViewActivity player = player(file);
        SeekBar seek = player.findViewById(R.id.sbVideo);
        android.widget.VideoView view = player.findViewById(R.id.videoView);
        // The seek bar's max equals the 65000 ms registered in player(), shown as 01:05.
        assertEquals(65000, seek.getMax());
        assertEquals("01:05", ((TextView) player.findViewById(R.id.tvDuration)).getText().toString());

        player.findViewById(R.id.ivPlayPause).performClick();
        assertTrue(view.isPlaying());
        player.findViewById(R.id.videoView).performClick();
        assertFalse(view.isPlaying());
        player.findViewById(R.id.list_item_video_clicker).performClick();
        // setProgress alone does not count as a user change; onStopTrackingTouch is what seeks the
        // video to 30000 ms.
        seek.setProgress(30000);
        player.onStopTrackingTouch(seek);
        assertEquals(30000, view.getCurrentPosition());
        // 300 ms lets the screen's position refresh run, so the elapsed text shows 00:30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("00:30", ((TextView) player.findViewById(R.id.tvDuration1)).getText().toString());

        player.findViewById(R.id.iv_whatsapp).performClick();
        // No WhatsApp activity was ever added to the package manager, so the app shows its
        // not-installed toast.
        assertEquals("This App is not installed ", ShadowToast.getTextOfLatestToast());

        player.findViewById(R.id.iv_more).performClick();
        Intent more = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, more.getAction());
        assertEquals("content", ((Uri) ((Intent) more.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        player.onBackPressed();
        started(player, DashboardActivity.class);
    }
}
