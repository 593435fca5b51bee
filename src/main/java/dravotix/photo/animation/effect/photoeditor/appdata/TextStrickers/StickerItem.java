package dravotix.photo.animation.effect.photoeditor.appdata.TextStrickers;

/**
 * A sticker placed on an editor screen. The editors pass its index in FontHelper.stickers; only
 * the view is read back.
 */
public class StickerItem {
    public ClgSingleFingerView view;

    /**
     * The index is not stored.
     */
    public StickerItem(ClgSingleFingerView view, int index) {
        this.view = view;
    }
}
