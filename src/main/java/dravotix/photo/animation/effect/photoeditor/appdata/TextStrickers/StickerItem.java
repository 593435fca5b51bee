package dravotix.photo.animation.effect.photoeditor.appdata.TextStrickers;

/**
 * A sticker placed on an editor screen, with its index in FontHelper.stickers.
 */
public class StickerItem {
    public ClgSingleFingerView view;
    public int index;

    public StickerItem(ClgSingleFingerView view, int index) {
        this.view = view;
        this.index = index;
    }
}
