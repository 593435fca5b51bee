// Stand-in for the uCrop library (com.yalantis.ucrop.UCropFragment): a small working replacement.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shows the source image and crops it, centred, to the requested aspect ratio. Input and output
 * are file Uris. Options come from the arguments (UCrop.getFragment); the result goes to the host
 * activity, which must implement UCropFragmentCallback.
 */
public class UCropFragment extends Fragment {
    private UCropFragmentCallback callback;

    static UCropFragment newInstance(Bundle bundle) {
        UCropFragment fragment = new UCropFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.callback = (UCropFragmentCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(BitmapFactory.decodeFile(((Uri) getArguments().getParcelable(UCrop.EXTRA_INPUT_URI)).getPath()));
        return imageView;
    }

    /**
     * Crops and writes the image, then reports to the host at once: RESULT_OK with the output Uri,
     * or UCrop.RESULT_ERROR with the Throwable.
     */
    public void cropAndSaveImage() {
        this.callback.loadingProgress(true);
        UCropResult result;
        try {
            Uri output = crop(getArguments());
            // Only the output Uri; uCrop's result also holds the crop's ratio, size and offsets.
            result = new UCropResult(Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            result = new UCropResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        this.callback.onCropFinish(result);
        this.callback.loadingProgress(false);
    }

    private static Uri crop(Bundle options) throws IOException {
        Uri input = options.getParcelable(UCrop.EXTRA_INPUT_URI);
        Uri output = options.getParcelable(UCrop.EXTRA_OUTPUT_URI);
        // Only a file path is read; uCrop also loads content Uris.
        Bitmap source = BitmapFactory.decodeFile(input.getPath());
        if (source == null) {
            throw new IOException("Cannot decode " + input);
        }
        int width = source.getWidth();
        int height = source.getHeight();
        float ratioX = options.getFloat(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float ratioY = options.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        // No ratio (0) keeps the whole image; otherwise the largest centred area of that ratio
        if (ratioX > 0 && ratioY > 0) {
            float ratio = ratioX / ratioY;
            // E.g. 4000x3000 at 1:1 keeps a centred 3000x3000; uCrop crops the area the user
            // framed.
            if (width > height * ratio) {
                width = Math.round(height * ratio);
            } else {
                height = Math.round(width / ratio);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(options.getString(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME, "JPEG"));
        int quality = options.getInt(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 90);
        OutputStream stream = new FileOutputStream(output.getPath());
        try {
            if (!cropped.compress(format, quality, stream)) {
                throw new IOException("Cannot write " + output);
            }
        } finally {
            stream.close();
        }
        return output;
    }

    public static class UCropResult {
        public int mResultCode;
        public Intent mResultData;

        public UCropResult(int resultCode, Intent data) {
            this.mResultCode = resultCode;
            this.mResultData = data;
        }
    }
}
