package dravotix.photo.animation.effect.photoeditor.appdata.TextStrickers;

/**
 * The tag set on a sticker view. The editors pass its index in FontHelper.stickers and its text;
 * nothing reads them back.
 */
public class StickerTag {
    /**
     * Both arguments are dropped.
     */
    public StickerTag(int index, String text) {
    }
}
