package dravotix.photo.animation.effect.photoeditor.appdata.Utill;

import android.content.Context;

import java.io.File;

/**
 * The app's folders. baseDirectory is the one app folder under the external files dir; saved
 * videos go to its "Photo Effect Animation Video Maker" folder. Set by MyApplication.onCreate.
 */
public class StorageConstants {
    public static File baseDirectory;
    // The theme's default music, copied from raw as temp.mp3.
    public static File tempDir;
    // The ffmpeg concat list audio.txt.
    public static File audioDir;
    // Clips saved by the audio cutter.
    public static File outputDir;

    public static void init(Context context) {
        // This is the app-specific external folder, removed on uninstall.
        baseDirectory = new File(context.getExternalFilesDir(null), "VideoMaker");
        baseDirectory.mkdirs();
        // These three folders are only named here, not created.
        tempDir = new File(baseDirectory, ".temp");
        audioDir = new File(baseDirectory, ".audio");
        outputDir = new File(baseDirectory, "Audio");
    }

    /**
     * The folder of the theme's rendered slideshow frames: one sub-folder per picked image.
     */
    public static File getImageDirectory(String theme) {
        // The folder is created on lookup; deletePath removes it again.
        File dir = new File(new File(baseDirectory, ".frames"), theme);
        dir.mkdirs();
        return dir;
    }

    // Deletes a file, or a folder with everything in it.
    public static void deleteFile(File file) {
        // listFiles gives null for a plain file or an unlistable folder, which ends the recursion.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteFile(child);
            }
        }
        // Children go first because File.delete fails on a non-empty folder. Failures are ignored.
        file.delete();
    }

    // Deletes the named theme's rendered frames.
    public static void deletePath(String theme) {
        deleteFile(new File(new File(baseDirectory, ".frames"), theme));
    }

    public static void clearTempFolder() {
        // Only the contents go; tempDir itself stays. Nothing happens if it doesn't exist.
        File[] files = tempDir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFile(file);
            }
        }
    }
}
