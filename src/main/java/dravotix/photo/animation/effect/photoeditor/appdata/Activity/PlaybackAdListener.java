/*
 * Opens VideoViewActivity for the video whose position the ItemClickListener captured, passing
 * that video's absolute path as the "filepath" extra.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.Activity;

import android.content.Intent;

import com.google.android.gms.ads.AdListener;

class PlaybackAdListener extends AdListener {
    final ItemClickListener playbackItemClickListener;

    PlaybackAdListener(ItemClickListener itemClickListener) {
        super();
        this.playbackItemClickListener = itemClickListener;
    }

    @Override
    public void onAdClosed() {
        // Playback starts both when the interstitial is closed and when it fails to load, so the
        // video opens either way; the path comes from the activity's videos list, the same list
        // the adapter holds.
        Intent intent = new Intent(this.playbackItemClickListener.adapter.activity.getApplicationContext(), VideoViewActivity.class);
        intent.putExtra("filepath", this.playbackItemClickListener.adapter.activity.videos.get(this.playbackItemClickListener.position).path);
        this.playbackItemClickListener.adapter.activity.startActivity(intent);
    }

    @Override
    public void onAdFailedToLoad(int i) {
        Intent intent = new Intent(this.playbackItemClickListener.adapter.activity.getApplicationContext(), VideoViewActivity.class);
        intent.putExtra("filepath", this.playbackItemClickListener.adapter.activity.videos.get(this.playbackItemClickListener.position).path);
        this.playbackItemClickListener.adapter.activity.startActivity(intent);
    }
}
