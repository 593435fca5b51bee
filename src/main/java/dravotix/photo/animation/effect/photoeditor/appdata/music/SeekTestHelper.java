package dravotix.photo.animation.effect.photoeditor.appdata.music;

import android.content.SharedPreferences;

/**
 * Whether MediaPlayer can be trusted to start playing exactly at an mp3 frame's byte offset
 * (then the cutter plays just the selected frames).
 */
public class SeekTestHelper {

    /**
     * No such test is run here, so nothing is known and the answer is false: the cutter then plays
     * the whole file and seeks by time, which works on every device. The preferences (where a
     * test could keep its result) are not read.
     */
    public static boolean canSeekAccurately(SharedPreferences prefs) {
        // prefs is never read, so any value, null included, gives false.
        return false;
    }
}
