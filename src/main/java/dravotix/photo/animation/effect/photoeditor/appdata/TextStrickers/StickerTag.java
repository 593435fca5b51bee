package dravotix.photo.animation.effect.photoeditor.appdata.TextStrickers;

/**
 * The tag set on a sticker view: its index in FontHelper.stickers and its text.
 */
public class StickerTag {
    public int index;
    public String text;

    public StickerTag(int index, String text) {
        this.index = index;
        this.text = text;
    }
}
