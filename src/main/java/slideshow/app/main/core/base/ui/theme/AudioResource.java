package slideshow.app.main.core.base.ui.theme;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

/**
 * The slideshow themes. The constant's name is the theme name (the frame folder is keyed by it);
 * each has a thumbnail drawable and a default music track (raw resource).
 */
public enum AudioResource {
    /**
     * name() is the theme name, so renaming a constant changes the key its frame folder is found
     * by.
     */
    Classic(R.drawable.theme_thumb_classic, R.raw.theme_music_classic),
    Soft(R.drawable.theme_thumb_soft, R.raw.theme_music_soft),
    Bright(R.drawable.theme_thumb_bright, R.raw.theme_music_bright);

    private final int thumbnailRes;
    private final int resId;

    /**
     * Holds the thumbnail drawable id and the raw music id.
     */
    AudioResource(int thumbnailRes, int resId) {
        this.thumbnailRes = thumbnailRes;
        this.resId = resId;
    }

    public int getThumbnailRes() {
        return this.thumbnailRes;
    }

    public int getResId() {
        return this.resId;
    }
}
