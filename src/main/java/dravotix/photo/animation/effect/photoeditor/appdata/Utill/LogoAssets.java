package dravotix.photo.animation.effect.photoeditor.appdata.Utill;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where themes and stickers are extracted, and the theme frame overlay used at export.
 */
public class LogoAssets {
    // ffmpeg image-sequence input of the selected theme's frames, "<theme folder>/d%d.png".
    public static String framePattern;
    // Set once a theme frame set is active.
    public static boolean customFrames;

    // Holds one folder per theme (theme1 ... theme8).
    public static String getThemeDir(Context context) {
        // The folder sits in the app's internal storage. mkdirs runs on every call so callers can
        // write at once; when the folder already exists its false result is ignored.
        File dir = new File(context.getFilesDir(), "themes");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    // Holds one folder per sticker category; ends with "/".
    public static String getStickerDir(Context context) {
        File dir = new File(context.getFilesDir(), "stickers");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    // Downloaded sticker zips wait here until extracted; ends with "/".
    public static String getDownloadDir(Context context) {
        File dir = new File(context.getFilesDir(), "downloads");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    // The saved videos folder that the creations screens list.
    public static String getOutputDir(Context context) {
        // This reads StorageConstants.baseDirectory, so it only works after StorageConstants.init
        // has run in MyApplication.onCreate.
        File dir = new File(StorageConstants.baseDirectory, "Photo Effect Animation Video Maker");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    // A new, timestamped file name in the saved videos folder.
    public static String getRenderOutputPath(Context context) {
        // The name has second resolution, so two renders in the same second get the same path.
        // Locale.ENGLISH keeps the digits ASCII whatever the device language.
        String name = "VideoEffect" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + ".mp4";
        return new File(getOutputDir(context), name).getAbsolutePath();
    }
}
