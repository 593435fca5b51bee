package dravotix.photo.animation.effect.photoeditor.appdata.music;

/** Receives the track picked in the music list. */
public interface MusicItemListener {
    /** clickType 0: the track was tapped (play it). */
    void onMusicSelected(String name, String path, int position, int clickType);
}
