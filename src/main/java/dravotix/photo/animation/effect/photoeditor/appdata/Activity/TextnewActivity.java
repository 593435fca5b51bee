/*
 * Lets the user type text and style it with a font, text color, background color and opacity, then
 * renders the styled area into a bitmap that is handed back through a static field. onCreate loads
 * the color resources into static arrays, binds the views and wires each grid so that a tap
 * applies the chosen item directly to the EditText. Tab clicks go through onClick, which
 * highlights the tapped tab and calls showPanel so that one option panel is visible at a time. On
 * confirm, the text area is drawn into screenshot, RESULT_OK is set and the activity finishes, so
 * the caller must read screenshot after that result.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;

import dravotix.photo.animation.effect.photoeditor.appdata.Utill.AdHelper;
import dravotix.photo.animation.effect.photoeditor.appdata.text.BgColorAdapter;
import dravotix.photo.animation.effect.photoeditor.appdata.text.FontAdapter;
import dravotix.photo.animation.effect.photoeditor.appdata.text.TextColorAdapter;

import java.io.IOException;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

@SuppressLint({"WrongConstant"})
public class TextnewActivity extends AppCompatActivity implements View.OnClickListener {
    // Filled by loadColors from the background color array. Grid positions index straight into it,
    // because the adapter and the click listener share this same array.
    public static int[] bgColors;
    // Written on confirm in onClick, replacing any earlier bitmap.
    public static Bitmap screenshot;
    public static int[] textColors;

    GridView bgGrid;
    ImageView bgIcon;
    TextView bgText;
    TextView colorText;
    EditText textEdit;

    GridView colorGrid;
    ImageView colorIcon;
    LinearLayout colorLayout;

    // After setupFontGrid runs, each entry is an asset path such as "fonts/a.ttf", indexed by font
    // grid position.
    String[] fontPaths;
    LinearLayout fontsLayout;
    TextView fontText;
    ImageView fontIcon;
    GridView fontGrid;

    // Last value reported by the opacity seek bar, stored as an integer alongside the alpha
    // applied to the EditText.
    int opacity;
    LinearLayout opacityLayout;
    TextView opacityText;
    ImageView opacityIcon;

    LinearLayout bgLayout;
    LinearLayout screenshotLayout;
    LinearLayout shadowLayout;
    SeekBar opacitySeekBar;
    ProgressDialog progressDialog;
    private RelativeLayout adContainer;

    // Hides all five panels before showing the requested one, so earlier visibility never carries
    // over.
    private void showPanel(LinearLayout panel) {
        this.colorLayout.setVisibility(View.GONE);
        this.fontsLayout.setVisibility(View.GONE);
        this.bgLayout.setVisibility(View.GONE);
        this.opacityLayout.setVisibility(View.GONE);
        this.shadowLayout.setVisibility(View.GONE);
        panel.setVisibility(View.VISIBLE);
    }

    // Tries the Facebook native ad first and falls back to an AdMob banner on error.
    private void loadAd(boolean loadFb, boolean loadAdmob) {
        // An exception thrown while starting either request hides the ad container instead of
        // crashing. Failures reported later through the listeners are handled by the callbacks,
        // not by this catch.
        try {
            if (loadFb) {
                AdHelper.showNativeAd(this, adContainer, new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Calls this method again with only the banner flag set, so a native ad
                        // failure leads to a single banner attempt.
                        loadAd(false, true);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
            } else if (loadAdmob) {
                adContainer.addView(AdHelper.createBannerAd(this, new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // With both flags false, neither branch runs, which ends the chain after
                        // the banner fails.
                        loadAd(false, false);
                    }

                }));
            }
        } catch (Exception e) {
            adContainer.setVisibility(View.GONE);
        }
    }

    // Does nothing when no view has focus, because there is no window token to pass.
    private void hideKeyboard() {
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    // Reads two color arrays into the static int arrays. An undefined entry becomes 0 through the
    // default argument. Each TypedArray is recycled only after its last read.
    private void loadColors() {
        TypedArray textColorArray = getApplication().getResources().obtainTypedArray(R.array.textcolorarray);
        textColors = new int[textColorArray.length()];
        for (int i = 0; i < textColorArray.length(); i++) {
            textColors[i] = textColorArray.getColor(i, 0);
        }
        textColorArray.recycle();
        TypedArray bgColorArray = getApplication().getResources().obtainTypedArray(R.array.textcolorbgarray);
        bgColors = new int[bgColorArray.length()];
        for (int i2 = 0; i2 < bgColorArray.length(); i2++) {
            bgColors[i2] = bgColorArray.getColor(i2, 0);
        }
        bgColorArray.recycle();
    }

    private void setupBgGrid() {
        // The grids are wired only after loadColors has run, which is why onCreate calls
        // loadColors before setupBgGrid.
        if (bgColors != null) {
            this.bgGrid.setAdapter(new BgColorAdapter(bgColors, this));
            this.bgGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The background is applied to the EditText itself, so it appears in the
                    // captured bitmap behind the text.
                    textEdit.setBackgroundColor(bgColors[position]);
                }
            });
        }
    }

    private void setupTextColorGrid() {
        if (textColors != null) {
            this.colorGrid.setAdapter(new TextColorAdapter(textColors, this));
            this.colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                    textEdit.setTextColor(textColors[position]);
                    // The hint also takes the color, so the placeholder shows in the chosen color
                    // while the field is empty.
                    textEdit.setHintTextColor(textColors[position]);
                }
            });
        }
    }

    private void setupFontGrid() {
        try {
            // list returns names relative to the folder, while createFromAsset needs a path from
            // the assets root; for example "a.ttf" becomes "fonts/a.ttf".
            this.fontPaths = getAssets().list("fonts");
            if (this.fontPaths != null) {
                for (int i = 0; i < this.fontPaths.length; i++) {
                    this.fontPaths[i] = "fonts/" + this.fontPaths[i];
                }
                this.fontGrid.setAdapter(new FontAdapter(this.fontPaths, this));
                this.fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                        // A new Typeface is created from the asset on every tap.
                        textEdit.setTypeface(Typeface.createFromAsset(getAssets(), fontPaths[position]));
                    }
                });
            }
        } catch (IOException io) {
            // On IOException the font grid is left without an adapter, and the other grids still
            // get wired.
            io.printStackTrace();
        }
    }

    // Sets every tab back to black so that onClick can then highlight just the tapped one in the
    // accent color.
    private void resetIconColors() {
        this.opacityIcon.setColorFilter(getResources().getColor(R.color.black));
        this.bgIcon.setColorFilter(getResources().getColor(R.color.black));
        this.colorIcon.setColorFilter(getResources().getColor(R.color.black));
        this.fontIcon.setColorFilter(getResources().getColor(R.color.black));
        this.fontText.setTextColor(getResources().getColor(R.color.black));
        this.colorText.setTextColor(getResources().getColor(R.color.black));
        this.bgText.setTextColor(getResources().getColor(R.color.black));
        this.opacityText.setTextColor(getResources().getColor(R.color.black));
    }

    // Hides the keyboard first. When nothing has focus, a throwaway View supplies the token
    // argument. The view is drawn at its current laid-out size, so it must already have a nonzero
    // width and height, or createBitmap throws. A 1080×600 view takes 1080·600·4 = 2,592,000 bytes
    // in ARGB_8888.
    public Bitmap captureView(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        if (currentFocus == null) {
            currentFocus = new View(this);
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Every click dismisses the keyboard before its case runs.
        hideKeyboard();
        switch (view.getId()) {
            case R.id.imgTextOk:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View currentFocus = getCurrentFocus();
                if (currentFocus == null) {
                    currentFocus = new View(this);
                }
                if (imm != null) {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
                // An empty field is rejected with a toast, and the activity stays open.
                if (this.textEdit.length() == 0) {
                    Toast.makeText(this, "Please Enter Some Text", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The cursor is hidden and focus cleared before capture, so neither is drawn into
                // the bitmap.
                this.textEdit.setCursorVisible(false);
                this.textEdit.clearFocus();
                // Captures the whole container, so the EditText's typeface, colors, background and
                // alpha all end up in the image.
                screenshot = captureView(this.screenshotLayout);
                // The caller reads the bitmap from screenshot after this result.
                setResult(RESULT_OK);
                finish();
                return;
            case R.id.txtBg:
                // Each tab case follows the same order: reset all tabs, highlight this one, then
                // show its panel.
                resetIconColors();
                this.bgIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                this.bgText.setTextColor(getResources().getColor(R.color.colorAccent));
                showPanel(this.bgLayout);
                return;
            case R.id.txtColor:
                resetIconColors();
                this.colorIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                this.colorText.setTextColor(getResources().getColor(R.color.colorAccent));
                showPanel(this.colorLayout);
                return;
            case R.id.txtFont:
                resetIconColors();
                this.fontIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                this.fontText.setTextColor(getResources().getColor(R.color.colorAccent));
                showPanel(this.fontsLayout);
                return;
            case R.id.txtOpacity:
                resetIconColors();
                this.opacityIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                this.opacityText.setTextColor(getResources().getColor(R.color.colorAccent));
                showPanel(this.opacityLayout);
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textnew);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.txtFont).setOnClickListener(this);
        findViewById(R.id.txtColor).setOnClickListener(this);
        findViewById(R.id.txtBg).setOnClickListener(this);
        findViewById(R.id.txtOpacity).setOnClickListener(this);
        findViewById(R.id.imgTextOk).setOnClickListener(this);
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("Please wait...");
        loadColors();
        this.screenshotLayout = (LinearLayout) findViewById(R.id.ll_screenshort);
        this.bgIcon = (ImageView) findViewById(R.id.iv_bg);
        this.opacityIcon = (ImageView) findViewById(R.id.iv_opacity);
        this.colorIcon = (ImageView) findViewById(R.id.iv_color);
        this.fontIcon = (ImageView) findViewById(R.id.iv_font);
        this.fontText = (TextView) findViewById(R.id.fontTxt);
        this.colorText = (TextView) findViewById(R.id.colorTxt);
        this.bgText = (TextView) findViewById(R.id.bgTxt);
        this.opacityText = (TextView) findViewById(R.id.opacityTxt);
        // The font tab starts highlighted to match showPanel(fontsLayout), which runs further
        // down.
        this.fontIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
        this.fontText.setTextColor(getResources().getColor(R.color.colorAccent));
        LinearLayout textEditLayout = (LinearLayout) findViewById(R.id.rlText);
        this.fontsLayout = (LinearLayout) findViewById(R.id.llFonts);
        this.colorLayout = (LinearLayout) findViewById(R.id.llTextColor);
        this.opacityLayout = (LinearLayout) findViewById(R.id.llTextOpacity);
        this.shadowLayout = (LinearLayout) findViewById(R.id.llShadow);
        this.bgLayout = (LinearLayout) findViewById(R.id.llTextBg);
        this.fontGrid = (GridView) findViewById(R.id.gridFont);
        this.colorGrid = (GridView) findViewById(R.id.gridTextColor);
        this.bgGrid = (GridView) findViewById(R.id.gridTextBg);
        this.textEdit = (EditText) findViewById(R.id.edText);
        // Focus is requested before showSoftInput, so the keyboard opens for this field and typing
        // can start right away.
        this.textEdit.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.textEdit, InputMethodManager.SHOW_IMPLICIT);
        this.opacitySeekBar = (SeekBar) findViewById(R.id.seekBarOpacity);
        // Set before the listener is attached, so no onProgressChanged fires here and the EditText
        // keeps its default alpha.
        this.opacitySeekBar.setProgress(255);
        // These run after all views are bound and the colors are loaded, because each one uses the
        // grids, textEdit and the color arrays.
        setupFontGrid();
        setupTextColorGrid();
        setupBgGrid();
        showPanel(this.fontsLayout);
        this.opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Maps the progress onto the 0.0 to 1.0 alpha range; for example, 128 gives 128 /
                // 255 ≈ 0.50.
                textEdit.setAlpha(i / 255.0f);
                opacity = i;
            }
        });
        Button yesShadowBtn = (Button) findViewById(R.id.yesShadowBtn);
        Button noShadowBtn = (Button) findViewById(R.id.noShadowBtn);
        adContainer = (RelativeLayout) findViewById(R.id.adView);
        // An ad is requested only when the network is available, and it starts with the native ad,
        // which can fall back to a banner.
        if (AdHelper.isNetworkAvailable()) {
            loadAd(true, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
