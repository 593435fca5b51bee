package dravotix.photo.animation.effect.photoeditor.appdata.Utill;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOError;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts theme and sticker zips. Entries land directly in the target folder (folders in the zip
 * are created under it).
 */
public class ZipFileExtractor {

    public static void unzip(InputStream inputStream, String destDir) throws IOException {
        File dest = new File(destDir);
        dest.mkdirs();
        // Reads the entries one by one in stored order.
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Creates the parent even when the zip has no entry for that folder.
                file.getParentFile().mkdirs();
                // An existing file of the same name is overwritten.
                FileOutputStream outputStream = new FileOutputStream(file);
                try {
                    int len;
                    // read returns -1 at the end of the current entry, not of the whole zip.
                    // getNextEntry then moves on to the next one.
                    while ((len = zipInputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, len);
                    }
                } finally {
                    outputStream.close();
                }
            }
        } finally {
            // Closing the zip stream also closes the inputStream passed in.
            zipInputStream.close();
        }
    }

    // Same as unzip for a zip file; a failure is logged and thrown on as an IOError.
    public static void extract(String zipPath, String destDir) {
        try {
            unzip(new FileInputStream(zipPath), destDir);
        } catch (IOException e) {
            Log.e("ZipFileExtractor", "extract " + zipPath + ": " + e);
            // A missing zip throws FileNotFoundException, an IOException, and lands here too.
            // IOError is unchecked, so it ends the calling thread unless caught.
            throw new IOError(e);
        }
    }
}
