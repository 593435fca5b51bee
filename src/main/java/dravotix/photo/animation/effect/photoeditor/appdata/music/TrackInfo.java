package dravotix.photo.animation.effect.photoeditor.appdata.music;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.io.File;

/** Title and artist of an audio file from its tags; without a title tag, the file name. */
public class TrackInfo {
    public String title;
    public String artist;

    public TrackInfo(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A bad path throws an IllegalArgumentException, a RuntimeException. It is caught, and
            // title falls back to the file name.
            retriever.setDataSource(path);
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        } catch (RuntimeException e) {
            // unreadable tags: the file name is used
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        // artist may stay null; only title gets a fallback.
        if (title == null || title.length() == 0) {
            String name = new File(path).getName();
            // The index must be above 0, so ".mp3" stays whole while "song.mp3" becomes "song".
            title = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        }
    }
}
