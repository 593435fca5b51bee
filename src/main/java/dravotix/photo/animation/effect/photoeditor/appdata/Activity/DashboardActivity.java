/*
 * Runs the home screen's four buttons. Slideshow and creations open their screens directly. Photo
 * and video effects first open the system picker for the media store's external images or videos.
 * The pick comes back in onActivityResult, which turns the returned content URI into a file path
 * and passes it to the cropping or preview screen.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import dravotix.photo.animation.effect.photoeditor.appdata.CreationTab.My_Creation_Activity;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

/**
 * The home screen: starts a slideshow, a photo effect (pick an image, then crop it), a video
 * effect (pick a video) or the creations list.
 */
public class DashboardActivity extends AppCompatActivity {
    /**
     * The request codes tell onActivityResult which picker returned, so each code needs its own
     * distinct value.
     */
    static final int REQUEST_PICK_IMAGE = 1;
    static final int REQUEST_PICK_VIDEO = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        findViewById(R.id.btnSlideshow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // false is the new-project mode: the gallery goes on to ArrangeActivity.
                startActivity(new Intent(DashboardActivity.this, GalleryActivity.class).putExtra("onActivity", false));
            }
        });
        findViewById(R.id.btnPhotoEffect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_IMAGE);
            }
        });
        findViewById(R.id.btnVideoEffect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_VIDEO);
            }
        });
        findViewById(R.id.btnMyCreations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DashboardActivity.this, My_Creation_Activity.class));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns here, so neither editor starts and getFilePath runs only for a
        // completed pick.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The path is resolved once, before the branch, and is used by both the image and the
        // video request.
        String path = getFilePath(data.getData());
        // Both editors take a plain file path.
        if (requestCode == REQUEST_PICK_IMAGE) {
            startActivity(new Intent(this, PhotoCroupActivity.class).putExtra("imgUri", path));
        } else if (requestCode == REQUEST_PICK_VIDEO) {
            startActivity(new Intent(this, VideoPreviewActivity.class).putExtra("path", path));
        }
    }

    // The file path the media store records for a picked item.
    private String getFilePath(Uri uri) {
        // The query asks for the single DATA column, which is why the value is read at column
        // index 0.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        // A URI for one picked item yields a single row, so the path is taken from the first row.
        cursor.moveToFirst();
        String path = cursor.getString(0);
        // The cursor is closed once the string is copied out, and before the method returns.
        cursor.close();
        return path;
    }
}
