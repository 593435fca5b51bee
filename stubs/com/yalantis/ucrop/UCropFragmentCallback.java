// Stand-in for the uCrop library (com.yalantis.ucrop.UCropFragmentCallback): a small working replacement.
package com.yalantis.ucrop;

/**
 * Implemented by the activity that hosts a UCropFragment.
 */
public interface UCropFragmentCallback {
    void loadingProgress(boolean showLoader);

    void onCropFinish(UCropFragment.UCropResult result);
}
