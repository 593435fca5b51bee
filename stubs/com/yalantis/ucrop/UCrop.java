// Stand-in for the uCrop library (com.yalantis.ucrop.UCrop): a small working replacement, same extras keys.
package com.yalantis.ucrop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

/**
 * Builder of the crop options; they travel as extras in a Bundle, under uCrop's own keys.
 */
public class UCrop {
    public static final int RESULT_ERROR = 96;

    public static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    public static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    public static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    public static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";

    private final Bundle cropOptionsBundle = new Bundle();

    private UCrop(Uri source, Uri destination) {
        this.cropOptionsBundle.putParcelable(EXTRA_INPUT_URI, source);
        this.cropOptionsBundle.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        this.cropOptionsBundle.putFloat(EXTRA_ASPECT_RATIO_X, x);
        this.cropOptionsBundle.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withOptions(Options options) {
        this.cropOptionsBundle.putAll(options.optionBundle);
        return this;
    }

    /** An Intent carrying the options as extras (there is no crop activity here). */
    public Intent getIntent(Context context) {
        // uCrop's Intent targets UCropActivity; this one names none, so it cannot be started.
        Intent intent = new Intent();
        intent.putExtras(this.cropOptionsBundle);
        return intent;
    }

    public UCropFragment getFragment(Bundle bundle) {
        return UCropFragment.newInstance(bundle);
    }

    /** The Uri of the cropped image in a result Intent, or null. */
    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /** The Throwable of a failed crop in a result Intent, or null. */
    public static Throwable getError(Intent intent) {
        return (Throwable) intent.getSerializableExtra(EXTRA_ERROR);
    }

    public static class Options {
        public static final String EXTRA_COMPRESSION_FORMAT_NAME = "com.yalantis.ucrop.CompressionFormatName";
        public static final String EXTRA_COMPRESSION_QUALITY = "com.yalantis.ucrop.CompressionQuality";

        private final Bundle optionBundle = new Bundle();

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            this.optionBundle.putString(EXTRA_COMPRESSION_FORMAT_NAME, format.name());
        }

        public void setCompressionQuality(int quality) {
            this.optionBundle.putInt(EXTRA_COMPRESSION_QUALITY, quality);
        }

        /** The crop here is always the centred area of the requested ratio, never free style. */
        public void setFreeStyleCropEnabled(boolean enabled) {
        }
    }
}
