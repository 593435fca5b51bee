package video.maker.effect.photo.editor.data.model;

/**
 * The selected music: a file path and its duration in milliseconds.
 */
public class AudioTrack {
    public String path;
    /**
     * In milliseconds; neither field is checked.
     */
    public int duration;
}
