/*
 * Handles a tap on a video thumbnail: records the tapped position on the activity and shows an
 * interstitial whose PlaybackAdListener then opens playback for that position.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.Activity;

import android.view.View;

import dravotix.photo.animation.effect.photoeditor.appdata.Utill.AdHelper;

class ItemClickListener implements View.OnClickListener {
    final CreationActivity.VideoAdapter adapter;

    final int position;

    ItemClickListener(CreationActivity.VideoAdapter videoAdapter, int i) {
        this.adapter = videoAdapter;
        this.position = i;
    }

    @Override
    public void onClick(View view) {
        this.adapter.activity.selectedPosition = this.position;
        AdHelper.showAdmobInterstitial(new PlaybackAdListener(this));
    }
}
