/*
 * Drives TextnewActivity under Robolectric with native graphics: it types a text, picks a font, a
 * text colour and a background from the grids, sets the opacity bar, then presses OK and inspects
 * the static screenshot the activity leaves behind. shownPanels and tab check that each tab leaves
 * just one of the five option panels visible, pick fires a grid tap by position, and holds scans
 * the captured bitmap for a colour at a given alpha. Each test clears TextnewActivity.screenshot
 * first, because that static outlives an activity and emptyTextIsRefused must see it stay null.
 */
package dravotix.photo.animation.effect.photoeditor.appdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import dravotix.photo.animation.effect.photoeditor.appdata.Activity.TextnewActivity;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

/** The text sticker screen: style a text with the grids and the opacity bar, OK hands its picture back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStickerTest {
    /**
     * Every option panel the tabs can show; shownPanels reports visible ones in this order, so its
     * result can be compared with a one-element Arrays.asList.
     */
    private static final int[] PANELS = {R.id.llFonts, R.id.llTextColor, R.id.llTextBg, R.id.llTextOpacity, R.id.llShadow};

    /**
     * A panel counts as hidden whether it is INVISIBLE or GONE; when none is visible the list
     * comes back empty.
     */
    private static List<Integer> shownPanels(Activity activity) {
        List<Integer> shown = new ArrayList<>();
        for (int id : PANELS) {
            if (activity.findViewById(id).getVisibility() == View.VISIBLE) {
                shown.add(id);
            }
        }
        return shown;
    }

    /**
     * Clicks the tab, then asserts the given panel is the only visible one, so a tab that leaves
     * the previous panel open fails here.
     */
    private static void tab(Activity activity, int tab, int panel) {
        activity.findViewById(tab).performClick();
        assertEquals(Arrays.asList(panel), shownPanels(activity));
    }

    /**
     * Calls the grid's item click listener directly with a null view and the position reused as
     * the row id, so the tap does not rely on the grid having laid out a child at that position.
     */
    private static void pick(Activity activity, int grid, int position) {
        GridView view = activity.findViewById(grid);
        view.performItemClick(null, position, position);
    }

    /** Whether some pixel has about the given colour (RGB within 24) at about the given alpha (within 16). */
    private static boolean holds(Bitmap bitmap, int color, int alpha) {
        // Scans row by row and stops at the first match; colour distance is the largest of the
        // three channel differences, so a pixel off by 20 in red and 30 in blue fails on blue
        // alone.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                int rgb = Math.max(Math.abs(Color.red(p) - Color.red(color)), Math.max(Math.abs(Color.green(p) - Color.green(color)),
                        Math.abs(Color.blue(p) - Color.blue(color))));
                // Alpha is checked on its own, so a half-opaque pixel of the right hue (alpha near
                // 128) matches while the same hue drawn at 255 does not.
                if (Math.abs(Color.alpha(p) - alpha) <= 16 && rgb <= 24) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void styledTextIsCapturedAsTheScreenshot() throws Exception {
        TextnewActivity.screenshot = null;
        TextnewActivity activity = Robolectric.buildActivity(TextnewActivity.class).setup().get();
        // Straight after setup the font panel is the only one shown.
        assertEquals(Arrays.asList(R.id.llFonts), shownPanels(activity));
        EditText text = activity.findViewById(R.id.edText);
        text.setText("Hello");

        // The font grid lists assets/fonts; tapping the monospaced one sets it on the text.
        GridView fonts = activity.findViewById(R.id.gridFont);
        // The adapter must hold one entry per file in assets/fonts, each as the path
        // "fonts/<name>"; mono ends up as the last index whose name contains Mono.
        String[] files = RuntimeEnvironment.getApplication().getAssets().list("fonts");
        assertEquals(files.length, fonts.getAdapter().getCount());
        int mono = -1;
        for (int i = 0; i < files.length; i++) {
            assertEquals("fonts/" + files[i], fonts.getAdapter().getItem(i));
            if (files[i].contains("Mono")) {
                mono = i;
            }
        }
        // With the default typeface four narrow letters measure shorter than four wide ones; after
        // the monospaced pick they must measure equal within 0.01 px.
        assertTrue(text.getPaint().measureText("iiii") < text.getPaint().measureText("WWWW"));
        pick(activity, R.id.gridFont, mono);
        assertEquals(text.getPaint().measureText("iiii"), text.getPaint().measureText("WWWW"), 0.01f);

        // Colour and background grids come from the arrays.
        tab(activity, R.id.txtColor, R.id.llTextColor);
        assertEquals(activity.getResources().obtainTypedArray(R.array.textcolorarray).length(),
                ((GridView) activity.findViewById(R.id.gridTextColor)).getAdapter().getCount());
        // The activity's static colour table must line up with grid positions, so entry 2 is the
        // colour a tap at position 2 applies to the text.
        int red = TextnewActivity.textColors[2];
        assertEquals(0xFFE53935, red);
        pick(activity, R.id.gridTextColor, 2);
        assertEquals(red, text.getCurrentTextColor());

        tab(activity, R.id.txtBg, R.id.llTextBg);
        assertEquals(activity.getResources().obtainTypedArray(R.array.textcolorbgarray).length(),
                ((GridView) activity.findViewById(R.id.gridTextBg)).getAdapter().getCount());
        // Likewise entry 8 of the background table is what a tap at position 8 sets behind the
        // text.
        int blue = TextnewActivity.bgColors[8];
        assertEquals(0xFFBBDEFB, blue);
        pick(activity, R.id.gridTextBg, 8);

        tab(activity, R.id.txtOpacity, R.id.llTextOpacity);
        ((SeekBar) activity.findViewById(R.id.seekBarOpacity)).setProgress(128);
        // Progress 128 on the opacity bar becomes view alpha 128/255, about 0.502.
        assertEquals(128 / 255f, text.getAlpha(), 0.001f);
        tab(activity, R.id.txtFont, R.id.llFonts);

        // Runs work posted by the earlier changes so the capture area is up to date before OK
        // draws it.
        shadowOf(Looper.getMainLooper()).idle();
        View area = activity.findViewById(R.id.ll_screenshort);
        activity.findViewById(R.id.imgTextOk).performClick();
        // OK finishes with RESULT_OK and leaves a bitmap exactly the size of ll_screenshort.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap shot = TextnewActivity.screenshot;
        assertEquals(area.getWidth(), shot.getWidth());
        assertEquals(area.getHeight(), shot.getHeight());
        // Half-opaque background and text in the picked colours; the padding around them stays clear.
        assertTrue(holds(shot, blue, 128));
        assertTrue(holds(shot, red, 128));
        // Alpha 0 at (1,1) shows the capture is transparent there rather than filled with an
        // opaque colour.
        assertEquals(0, Color.alpha(shot.getPixel(1, 1)));
    }

    @Test
    public void emptyTextIsRefused() {
        TextnewActivity.screenshot = null;
        TextnewActivity activity = Robolectric.buildActivity(TextnewActivity.class).setup().get();
        activity.findViewById(R.id.imgTextOk).performClick();
        // With the text left empty OK only toasts: the activity stays open, the result stays
        // RESULT_CANCELED and no screenshot is stored.
        assertEquals("Please Enter Some Text", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(TextnewActivity.screenshot);
    }
}
