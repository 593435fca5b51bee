package dravotix.photo.animation.effect.photoeditor.appdata.Utill;

import android.content.Context;
import android.graphics.Typeface;

import dravotix.photo.animation.effect.photoeditor.appdata.TextStrickers.StickerItem;

import java.util.ArrayList;

/**
 * Sticker views shared by the editors, and the app font.
 */
public class FontHelper {
    // Every sticker view added to an editor, at the index it had when it was added.
    public static ArrayList<StickerItem> stickers = new ArrayList<>();
    // Index in stickers of the sticker added last.
    public static int selectedIndex;

    // The bundled font that TextViewCustom also uses.
    public static Typeface getTypeface(Context context) {
        // Each call creates a new Typeface from the asset; nothing is cached.
        return Typeface.createFromAsset(context.getAssets(), "font/JosefinSans-Regular.ttf");
    }
}
