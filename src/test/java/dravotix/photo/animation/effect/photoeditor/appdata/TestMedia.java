package dravotix.photo.animation.effect.photoeditor.appdata;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ffmpeg.command.exec.FfmpegCallback;
import ffmpeg.command.exec.FfmpegExecutor;

/**
 * Test helpers: the device's media store (a content provider over an SQLite table per media type, as the host has none),
 * media files made with Bitmap and Debian's ffmpeg, and waiting on the main looper.
 */
public final class TestMedia {
    /**
     * Insert keeps a key only when the key followed by a space occurs in this string, so every
     * column name here must be followed by a space. is_music defaults to 1 on every row, in all
     * three tables.
     */
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, _display_name TEXT, artist TEXT,"
            + " album TEXT, duration INTEGER, date_added INTEGER, date_modified INTEGER, mime_type TEXT, bucket_display_name TEXT,"
            + " bucket_id TEXT, _size INTEGER, width INTEGER, height INTEGER, is_music INTEGER DEFAULT 1";

    /** The media store: content://media/external/{images,video,audio}/media. */
    public static class MediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // An in-memory database, so each installed provider starts with three empty tables and
            // keeps nothing between tests.
            db = SQLiteDatabase.create(null);
            for (String table : new String[]{"images", "video", "audio"}) {
                db.execSQL("CREATE TABLE " + table + " (" + COLUMNS + ")");
            }
            return true;
        }

        private static String table(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query(table(uri), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Keys with no matching column are dropped, so device-shaped values with extra keys
            // still insert. Values go in as strings; SQLite's column affinity stores numeric text
            // in INTEGER columns as numbers.
            ContentValues known = new ContentValues();
            for (String key : values.keySet()) {
                if (COLUMNS.contains(key + " ")) {
                    known.put(key, values.getAsString(key));
                }
            }
            // SQLiteDatabase.insert returns -1 on failure, so a failed row yields a URI ending in
            // /-1, not null.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, known)));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Unlike insert, the values are not filtered, so every key must name an existing
            // column.
            return db.update(table(uri), values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private TestMedia() {
    }

    public static MediaProvider installMediaStore() {
        return Robolectric.buildContentProvider(MediaProvider.class).create("media").get();
    }

    /** Adds a file to the media store as the device would, with the given date (seconds). */
    public static Uri addMedia(String type, File file, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        // Only the last extension is cut: "a.b.jpg" gives "a.b", and a name without a dot is kept
        // whole.
        values.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
        values.put("_display_name", file.getName());
        values.put("date_added", dateAdded);
        // The file must have a parent directory, or getParentFile() returns null and this throws.
        values.put("bucket_display_name", file.getParentFile().getName());
        values.put("_size", file.length());
        // Audio length in ms; a file without audio, or one ffprobe cannot read, gets 0.
        values.put("duration", probeDurationMs(file));
        return RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://media/external/" + type + "/media"), values);
    }

    /** A JPEG of the given size and colour. */
    public static File makeImage(File file, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG drops alpha and, at quality 90, can shift colours slightly, so pixel checks
            // need a tolerance.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Runs Debian's ffmpeg with the given arguments and fails on a non-zero exit. */
    public static File ffmpeg(File out, String... args) throws Exception {
        out.getParentFile().mkdirs();
        // -nostdin keeps ffmpeg from reading the test's stdin, and -y overwrites an existing
        // output without prompting. The output path goes last.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(out.getAbsolutePath());
        String output = run(cmd);
        // Success is judged by the output file existing; run does not return the exit code, so the
        // message carries the combined output instead.
        if (!out.exists()) {
            throw new AssertionError("ffmpeg failed: " + output);
        }
        return out;
    }

    /** Seconds of the file's stream of the given kind ("v" or "a"), or -1 when it has none. */
    public static double probe(File file, String stream) throws Exception {
        // Prints the kind of each matching stream, then the container duration on the last line,
        // e.g. "audio\n2.000000" gives 2.0.
        String out = run(Arrays.asList("ffprobe", "-v", "error", "-select_streams", stream, "-show_entries", "format=duration:stream=codec_type",
                "-of", "csv=p=0", file.getAbsolutePath())).trim();
        // Any kind other than "v" is looked up as audio.
        if (!out.contains(stream.equals("v") ? "video" : "audio")) {
            return -1;
        }
        return Double.parseDouble(out.substring(out.lastIndexOf('\n') + 1).trim());
    }

    private static long probeDurationMs(File file) {
        try {
            // Truncates to whole ms (2.0005 s gives 2000); the -1 for no audio clamps to 0.
            return Math.max(0, (long) (probe(file, "a") * 1000));
        } catch (Exception e) {
            return 0;
        }
    }

    private static String run(List<String> cmd) throws Exception {
        // stderr is merged so errors land in the returned text, and reading to end of stream
        // before waitFor keeps the child from blocking on a full pipe.
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        }
        process.waitFor();
        return sb.toString();
    }

    /** Idles the main looper until the condition holds, or fails after the timeout. */
    public static void idleUntil(long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before the deadline, so one that already holds returns at once,
        // even with a timeout of 0.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Runs what is due on the main looper; the sleep gives work on other threads time to
            // finish between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Idles the main looper until the app's ffmpeg commands have run and reported, over the given number of rounds: each round
     * waits for the commands queued so far, which may queue the next pass from their callbacks.
     */
    public static void awaitFfmpeg(int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            // A one-element array, as the anonymous callback and the lambda can only capture
            // effectively final locals.
            final boolean[] done = {false};
            // "-version" is only a marker: its onFinish ends the round, which covers earlier
            // commands only if the executor finishes them in the order queued.
            FfmpegExecutor.getInstance(RuntimeEnvironment.getApplication()).execute(new String[]{"-version"}, new FfmpegCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(String message) {
                }

                @Override
                public void onSuccess(String message) {
                }

                @Override
                public void onFailure(String message) {
                }

                @Override
                public void onFinish() {
                    done[0] = true;
                }
            });
            // Up to 3 minutes per round.
            idleUntil(180000, () -> done[0]);
        }
    }

    /** The intent the activity last started, checked to be for the given class. */
    public static Intent started(Activity activity, Class<?> target) {
        // This consumes the intent, so a second call sees a different one or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // An intent with no component would throw here instead of failing with this message.
        if (intent == null || !target.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + target.getSimpleName() + " but was " + intent);
        }
        return intent;
    }
}
