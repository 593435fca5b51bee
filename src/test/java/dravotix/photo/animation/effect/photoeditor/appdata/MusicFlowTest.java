/*
 * Drives the music picker screen end to end under Robolectric with native drawing. The scenarios
 * are: picking a device song, playing it, sending it to the cutter, trimming it to two seconds and
 * passing the result back; browsing folders in the file tab; surviving recreation; and error
 * dialogs for unreadable or unsupported files. Each test builds real activities, drains the main
 * looper and checks views, shadow intents and the shared selected audio on the application
 * singleton. The helpers at the end force RecyclerView layout before reading rows, because lists
 * have no children until measured.
 */
package dravotix.photo.animation.effect.photoeditor.appdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import audio.toolkit.core.engine.media.data.sound.AudioFile;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.MyApplication;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.StorageConstants;
import dravotix.photo.animation.effect.photoeditor.appdata.music.Crop_cutteraudio_activity;
import dravotix.photo.animation.effect.photoeditor.appdata.music.FileSelectFragment;
import dravotix.photo.animation.effect.photoeditor.appdata.music.MusicFragment;
import dravotix.photo.animation.effect.photoeditor.appdata.music.audio_activity_tab;
import video.maker.effect.photo.editor.data.model.AudioTrack;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

/** The music screen: device songs and file browser, playing, and cutting a clip that becomes the app's audio. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicFlowTest {
    /**
     * Primary external storage, fetched again before each test; every file a test creates lives
     * under it.
     */
    private File root;

    @Before
    public void splashHasRun() {
        // Ads are set up here, before any activity in a test is built.
        root = Environment.getExternalStorageDirectory();
        MyApplication.initAds();
        MyApplication.preloadAds();
    }

    @Test
    public void songFromMusicTabIsCutToTwoSecondsAndBecomesTheSelectedAudio() throws Exception {
        // The media store is installed before any song is registered with it.
        TestMedia.installMediaStore();
        // Two 3 s mono tones that differ in container and sample rate: an MP3 at 22050 Hz and 32
        // kbps, and a WAV at 8000 Hz.
        File[] songs = {tone("Music/song.mp3", "-ar", "22050", "-b:a", "32k"), tone("Music/tone.wav", "-ar", "8000")};
        // Expected detail prefixes, matched by index to the songs; the WAV's 128 kbps is 8000
        // samples/s × 16 bits × 1 channel = 128000 bits/s.
        String[] details = {"MP3, 22050 Hz, 32 kbps, 3.0", "WAV, 8000 Hz, 128 kbps, 3.0"};
        for (File song : songs) {
            TestMedia.addMedia("audio", song, 1);
        }
        // Round i picks songs[i] ("song", then "tone"), so the saved clip takes that song's
        // extension.
        for (int i = 0; i < songs.length; i++) {
            audio_activity_tab tab = Robolectric.buildActivity(audio_activity_tab.class).setup().get();
            // Drains the main looper so the music fragment's list is filled before it is read.
            idle();
            RecyclerView list = fragment(tab, MusicFragment.class).getView().findViewById(R.id.mlist);
            // the media store's songs, and from the second round the clip saved in the first
            List<String> titles = texts(list, R.id.tv_filename);
            assertEquals(titles.toString(), 2 + i, titles.size());
            assertTrue(titles.toString(), titles.containsAll(Arrays.asList("song", "tone")));
            // The row is found by title, because the test does not rely on the list's order.
            row(list, titles.indexOf(i == 0 ? "song" : "tone")).performClick();
            assertEquals(i == 0 ? "song" : "tone", text(tab, R.id.lltxtmusicname));
            // The right pointer shows the full 3000 ms length as mm:ss.
            assertEquals("00:03", text(tab, R.id.right_pointer_music));
            assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_music_pause).getVisibility());
            // After 1.1 s of playing, the left pointer shows 00:01. The seek bar's maximum is the
            // length in milliseconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            assertEquals("00:01", text(tab, R.id.left_pointer_music));
            assertEquals(3000, ((SeekBar) tab.findViewById(R.id.seekbar_music)).getMax());
            // Pausing swaps the pause icon for the play icon.
            tab.findViewById(R.id.iv_music_pause).performClick();
            assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_play).getVisibility());

            // With a song selected, add music opens the cutter for a result, with code 4444 and
            // the song's absolute path in the "pos" extra.
            tab.findViewById(R.id.card_add_music).performClick();
            ShadowActivity.IntentForResult request = shadowOf(tab).getNextStartedActivityForResult();
            assertEquals(4444, request.requestCode);
            assertEquals(songs[i].getAbsolutePath(), request.intent.getStringExtra("pos"));
            // The cutter is built from the same intent the tab sent, as the system would deliver
            // it.
            Crop_cutteraudio_activity cutter = Robolectric.buildActivity(Crop_cutteraudio_activity.class, request.intent).setup().get();
            // The detail text stays empty until the file has been read, so the test waits for it
            // before checking.
            TestMedia.idleUntil(10000, () -> text(cutter, R.id.txt_filedetail).length() > 0);
            assertTrue(text(cutter, R.id.txt_filedetail), text(cutter, R.id.txt_filedetail).startsWith(details[i]));
            assertEquals(songs[i].getName(), text(cutter, R.id.txt_audioname));

            // A further 200 ms lets the start and end fields refresh; the end shows the length in
            // seconds, 3.0.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals("0.00", text(cutter, R.id.starttext));
            assertTrue(text(cutter, R.id.endtext).startsWith("3.0"));
            // More than 1000 opaque pixels means the waveform drew its lines, not only its faint
            // background.
            assertTrue(linePixels(cutter.waveformView) > 1000);
            // Zooming out halves the waveform's maximum position, within 1 for odd widths (1001
            // gives 500). Zooming back in restores it exactly.
            int width = cutter.waveformView.maxPos();
            cutter.findViewById(R.id.img_zoom_out).performClick();
            assertEquals(width / 2, cutter.waveformView.maxPos(), 1);
            cutter.findViewById(R.id.img_zoon_in).performClick();
            assertEquals(width, cutter.waveformView.maxPos());
            cutter.findViewById(R.id.play).performClick();
            assertTrue(cutter.playing);
            // The end field takes focus first, then "2" is typed, so the clip runs from 0 to 2
            // seconds.
            TextView end = cutter.findViewById(R.id.endtext);
            end.requestFocus();
            end.setText("2");
            cutter.findViewById(R.id.btnsaveData).performClick();
            // Saving finishes the cutter once the clip is written; the wait allows up to 10000 ms.
            TestMedia.idleUntil(10000, cutter::isFinishing);

            // The cut clip replaces the app-wide selection: its path is outputDir/temp plus the
            // source extension, its duration is 2000 ms, and ffprobe measures about 2.0 s of
            // audio.
            AudioTrack selected = MyApplication.getInstance().getSelectedAudio();
            File clip = new File(StorageConstants.outputDir, "temp" + (i == 0 ? ".mp3" : ".wav"));
            assertEquals(clip.getAbsolutePath(), selected.path);
            assertEquals(2000, selected.duration);
            assertEquals(2.0, TestMedia.probe(clip, "a"), 0.1);
            // The cutter returns result=true. The tab is fed that result under the request's
            // intent, then finishes with result=true itself.
            Intent result = shadowOf(cutter).getResultIntent();
            assertTrue(result.getBooleanExtra("result", false));
            shadowOf(tab).receiveResult(request.intent, Activity.RESULT_OK, result);
            assertTrue(tab.isFinishing());
            assertTrue(shadowOf(tab).getResultIntent().getBooleanExtra("result", false));
        }
    }

    @Test
    public void fileManagerListsFoldersAndAudioByNameAndBackWalksUpThenCloses() throws Exception {
        // Audio files in mixed case, non-audio files, a file with no extension, a hidden MP3 and a
        // nested MP3. Each one gets a 2000 ms media entry so the shadow player can prepare it.
        for (String name : new String[]{"Zed.wav", "a.mp3", "notes.txt", "clip.mp4", "noext", ".hidden.mp3", "b_folder/c.mp3"}) {
            File file = new File(root, name);
            file.getParentFile().mkdirs();
            new FileOutputStream(file).close();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        // Folders with a capital letter and a space test how the listing sorts names.
        new File(root, "C folder").mkdirs();
        new File(root, "b_folder/inner").mkdirs();
        audio_activity_tab tab = Robolectric.buildActivity(audio_activity_tab.class).setup().get();
        // With no song chosen, add music only shows a toast and starts nothing.
        tab.findViewById(R.id.card_add_music).performClick();
        assertEquals("Please Select Audio File", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tab).getNextStartedActivity());

        ((com.google.android.material.tabs.TabLayout) tab.findViewById(R.id.tabs)).getTabAt(1).select();
        // Drains the main looper after the tab switch so the file fragment is attached.
        idle();
        View page = fragment(tab, FileSelectFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.mlist);
        RecyclerView crumbs = page.findViewById(R.id.ll_listview_top);
        // Folders and audio are merged and sorted ignoring case. The text file, the MP4, the file
        // with no extension and the hidden file are left out. The path bar starts at "root".
        assertEquals(Arrays.asList("a.mp3", "b_folder", "C folder", "Zed.wav"), texts(list, R.id.txt_name_folderr));
        assertEquals(Arrays.asList("root"), texts(crumbs, R.id.tv_top));

        // Row 1 is b_folder; opening it lists its contents and adds a crumb.
        row(list, 1).performClick();
        assertEquals(Arrays.asList("c.mp3", "inner"), texts(list, R.id.txt_name_folderr));
        assertEquals(Arrays.asList("root", "b_folder"), texts(crumbs, R.id.tv_top));
        // A file picked in the browser shows its full path as the music name and starts playing.
        row(list, 0).performClick();
        assertEquals(new File(root, "b_folder/c.mp3").getPath(), text(tab, R.id.lltxtmusicname));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_music_pause).getVisibility());

        // The first back press walks up to the root listing (4 entries) and keeps the screen open.
        // The second closes it.
        tab.onBackPressed();
        assertEquals(4, texts(list, R.id.txt_name_folderr).size());
        assertFalse(tab.isFinishing());
        tab.onBackPressed();
        assertTrue(tab.isFinishing());
        // The default passed here is true, so reading false proves result=false was set.
        assertFalse(shadowOf(tab).getResultIntent().getBooleanExtra("result", true));
    }

    @Test
    public void fileManagerStillSelectsAfterTheScreenIsRecreated() throws Exception {
        File song = new File(root, "a.mp3");
        new FileOutputStream(song).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The file tab is selected, then the activity is recreated. The rebuilt fragment must
        // still route row clicks to the new activity.
        ActivityController<audio_activity_tab> controller = Robolectric.buildActivity(audio_activity_tab.class).setup();
        ((com.google.android.material.tabs.TabLayout) controller.get().findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        audio_activity_tab tab = controller.recreate().get();
        idle();
        row(fragment(tab, FileSelectFragment.class).getView().findViewById(R.id.mlist), 0).performClick();
        assertEquals(song.getPath(), text(tab, R.id.lltxtmusicname));
    }

    @Test
    public void unreadableOrUnsupportedFilesShowAnErrorInTheCutter() throws Exception {
        // create returns null rather than throwing for an ogg path, here one that does not exist.
        assertNull(AudioFile.create(new File(root, "a.ogg").getPath(), fraction -> true));
        File noAudio = new File(root, "noise.mp3");
        File notWave = new File(root, "noise.wav");
        File ogg = new File(root, "song.ogg");
        // All three files get the same text bytes, with no audio in them.
        for (File file : new File[]{noAudio, notWave, ogg}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write("no audio in here, just some text".getBytes());
            }
        }
        // With .mp3 and .wav names, text content makes create throw IOException; a normal return
        // fails the test.
        for (File file : new File[]{noAudio, notWave}) {
            try {
                AudioFile.create(file.getPath(), fraction -> true);
                fail(file.getName());
            } catch (IOException expected) {
            }
        }
        // a device's MediaPlayer fails to prepare a file with no audio and plays an ogg
        ShadowMediaPlayer.addException(DataSource.toDataSource(noAudio.getAbsolutePath()), new IOException("Prepare failed."));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ogg.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // A prepare failure shows the read error; the ogg shows the unsupported-type message with
        // its extension.
        assertEquals("The file could not be read.", cutterError(noAudio));
        assertEquals("This file type is not supported: ogg", cutterError(ogg));
    }

    /** Opens the cutter on the file and returns the message of the error dialog it shows; OK closes it. */
    private static String cutterError(File file) throws Exception {
        // The intent carries the file's name as well as its path in "pos", like the tab's request.
        Intent intent = new Intent().putExtra("pos", file.getAbsolutePath()).putExtra("name", file.getName());
        ActivityController<Crop_cutteraudio_activity> controller = Robolectric.buildActivity(Crop_cutteraudio_activity.class, intent).setup();
        Crop_cutteraudio_activity cutter = controller.get();
        // A ProgressDialog is also an AlertDialog and can be the latest dialog while loading, so
        // the wait skips it.
        TestMedia.idleUntil(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(cutter.isFinishing());
        // Pressing OK on the error finishes the cutter with RESULT_CANCELED.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(cutter.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cutter).getResultCode());
        // once closed, its time fields stop refreshing
        controller.destroy();
        assertFalse(cutter.handler.hasCallbacks(cutter.updateRunnable));
        // Clears the latest dialog so the next call's wait cannot match this one.
        ShadowAlertDialog.reset();
        return shadowOf(dialog).getMessage().toString();
    }

    /** A 3 s tone made by ffmpeg under primary storage, known to the player. */
    private File tone(String name, String... args) throws Exception {
        // lavfi makes a 440 Hz sine lasting 3 s in mono. The caller's args set rate or bitrate,
        // and the name's extension picks the container.
        List<String> cmd = new ArrayList<>(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:duration=3", "-ac", "1"));
        cmd.addAll(Arrays.asList(args));
        File file = TestMedia.ffmpeg(new File(root, name), cmd.toArray(new String[0]));
        // The shadow player does not read the file, so it is given the 3000 ms length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        return file;
    }

    /** Pixels the waveform covers with its lines (its selection background is faint). */
    private static int linePixels(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Alpha above 100 counts as line; the selection background stays below that.
                count += Color.alpha(bitmap.getPixel(x, y)) > 100 ? 1 : 0;
            }
        }
        // Prints the view size and pixel count to help diagnose a failed threshold.
        System.out.println("waveform " + view.getWidth() + "x" + view.getHeight() + ": " + count);
        return count;
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first attached fragment of the type. If there is none, an AssertionError
        // names the type.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lays the list out at a size that shows every row. */
    private static RecyclerView laidOut(RecyclerView list) {
        idle();
        // An exact 480×2000 size gives every row a child view, so children read in order follow
        // the adapter order.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static List<String> texts(RecyclerView list, int id) {
        laidOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The clickable row at the position (the file browser's rows take clicks on their inner layout). */
    private static View row(RecyclerView list, int position) {
        // Layout comes first, otherwise no view holder would exist for the position.
        View item = laidOut(list).findViewHolderForAdapterPosition(position).itemView;
        View inner = item.findViewById(R.id.rl_main_folder);
        return inner != null ? inner : item;
    }
}
