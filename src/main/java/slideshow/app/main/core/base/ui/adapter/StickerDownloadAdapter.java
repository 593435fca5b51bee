/*
 * Lists downloadable sticker packs. After the user confirms in a dialog and an unlock is present,
 * it downloads the pack's zip into the download directory and extracts it into a folder named
 * after the pack under the sticker directory. It then finishes the activity with the pack name as
 * its result. A tap records the pack in selectedIndex and selectedItem, which the download task
 * reads later when it extracts. The shared downloadActive flag lets the progress dialog's cancel
 * button stop the background copy loop, and cleanup of a cancelled download sets the flag back to
 * true.
 */
package slideshow.app.main.core.base.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import slideshow.app.main.core.base.ui.sticker.StickerItem;

import dravotix.photo.animation.effect.photoeditor.appdata.Utill.LoadingDialogFragment;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.LogoAssets;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.ZipFileExtractor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

public class StickerDownloadAdapter extends RecyclerView.Adapter<StickerDownloadAdapter.StickerViewHolder> {

    /**
     * The progress dialog and its percentage text are rebuilt by showDownloadDialog for each
     * download and passed into the task.
     */
    public Dialog progressDialog;
    public StickerItem selectedItem;
    /**
     * The cancel button clears this flag on the UI thread and the download loop reads it on a
     * background thread. Volatile makes the change visible to that loop.
     */
    public volatile boolean downloadActive = true;
    /**
     * Position of the last tapped pack. onPostExecute uses it to name the extraction folder and
     * the result, so it must stay unchanged while a download runs.
     */
    public int selectedIndex;
    public TextView progressText;
    public List<StickerItem> items;
    Activity activity;

    /**
     * When true, one confirmation consumes it and starts a download. When false, the premium
     * dialog is shown instead.
     */
    boolean unlocked = false;
    boolean premiumConfirmed, premiumDialogShown;

    LoadingDialogFragment premiumDialog;

    public StickerDownloadAdapter(Activity activity, List<StickerItem> items) {
        this.items = items;
        this.activity = activity;
        premiumDialog = new LoadingDialogFragment();
        premiumDialog.setCancelable(false);
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.download_sticker, parent, false);
        return new StickerViewHolder(itemView);
    }

    /**
     * Resolves both paths canonically, so ".." segments are removed, then requires the target to
     * start with the base plus a separator. For base /data/stickers, /data/stickers/pack/ passes
     * and /data/stickers2/pack fails. /data/stickers/../x resolves to /data/x and fails, and the
     * base itself fails too. An IOException during resolution counts as outside.
     */
    private static boolean isWithin(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies the zip from url to filePath on a background thread and reports percent progress. On
     * the UI thread it then either extracts the zip or deletes the partial file. The dialog is
     * shown before the copy starts.
     */
    @SuppressLint("StaticFieldLeak")
    class DownloadTask extends AsyncTask<String, String, String> {

        String url, filePath;
        TextView progressText;
        int totalFileSize;
        Dialog dialog;

        DownloadTask(String url, String filePath, TextView progressText, int totalFileSize, Dialog dialog) {
            this.filePath = filePath;
            this.url = url;
            this.progressText = progressText;
            this.totalFileSize = totalFileSize;
            this.dialog = dialog;
        }

        @Override
        protected String doInBackground(String... strings) {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                URL url = new URL(this.url);
                URLConnection connection = url.openConnection();
                connection.connect();
                connection.getContentLength();
                inputStream = new BufferedInputStream(url.openStream(), 8192);
                outputStream = new FileOutputStream(filePath);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                // stops early once the download is cancelled
                while ((count = inputStream.read(data)) != -1 && downloadActive) {
                    total += count;
                    // Percent is bytes so far times 100 divided by totalFileSize, in long
                    // arithmetic so the product can't overflow an int. For example, 512 of 2048
                    // bytes gives 25. A totalFileSize of 0 throws ArithmeticException, which the
                    // catch turns into an error result.
                    publishProgress("" + (int) ((total * 100) / totalFileSize));
                    outputStream.write(data, 0, count);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            } catch (Exception e) {
                // On any failure the streams are closed and the error is returned, so
                // onPostExecute removes the partial file at filePath instead of extracting it.
                Log.e("Error: ", e.getMessage());
                try {
                    if (outputStream != null) outputStream.close();
                    if (inputStream != null) inputStream.close();
                } catch (IOException ignored) {
                }
                return e.toString();
            }
            // A null result marks a copy that ended without an exception, including one stopped by
            // cancel. onPostExecute tells these apart with downloadActive.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            try {
                // Values over 100, which occur when the file is larger than totalFileSize, are
                // shown as 100%.
                if (Integer.parseInt(values[0]) <= 100)
                    progressText.setText("Downloading Pack...(" + Integer.parseInt(values[0]) + "%)");
                else progressText.setText("Downloading Pack...(100%)");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("Downloading Progress", "===>>>>" + Integer.parseInt(values[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            // Extraction happens only if the download completed, the file exists and the user has
            // not cancelled. A failed or cancelled download goes to the else branch.
            if (result == null && new File(filePath).exists() && downloadActive) {
                // The extraction folder is the sticker directory plus the pack name and a trailing
                // separator. A name that climbs out of that directory is refused and the zip is
                // deleted.
                String targetDir = LogoAssets.getStickerDir(activity) + items.get(selectedIndex).getName() + File.separator;
                if (!isWithin(String.valueOf(LogoAssets.getStickerDir(activity)), targetDir)) {
                    Log.e("Error: ", "Invalid sticker name: " + items.get(selectedIndex).getName());
                    new File(filePath).delete();
                    dialog.dismiss();
                    return;
                }
                try {
                    ZipFileExtractor.extract(filePath, targetDir);
                    // The zip is deleted after extraction. Only then does the activity return
                    // RESULT_OK with the pack name under the extra "result" and finish.
                    Log.d("DELETED ", " " + new File(filePath).delete());
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("result", items.get(selectedIndex).getName());
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } catch (Error e) {
                    Log.e("IOEXCEPTION: ", e.toString());
                    new File(filePath).delete();
                    dialog.dismiss();
                }
            } else {
                if (new File(filePath).exists()) {
                    // After a cancel or a failure the flag is reset so the next download can run,
                    // and the partial file is removed.
                    downloadActive = true;
                    progressText.setText("Downloading Pack...(0%)");
                    progressText.setText("0 %");
                    new File(filePath).delete();
                    dialog.dismiss();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }
    }

    public void showDownloadDialog() {
        // Builds a new untitled, transparent, non-cancellable dialog. It must run before
        // DownloadTask is created, because the task takes progressText and progressDialog from it.
        progressDialog = new Dialog(activity);
        this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.progressDialog.setContentView(R.layout.download_dialog_sticker);
        this.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setCancelable(false);
        ((TextView) progressDialog.findViewById(R.id.tv_effect_name)).setText(items.get(selectedIndex).getName());

        progressText = (TextView) this.progressDialog.findViewById(R.id.download_progress);
        this.progressDialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag ends the copy loop at its next check. onPostExecute then
                // deletes the partial file and sets the flag back.
                downloadActive = false;
                progressDialog.cancel();
            }
        });
    }

    @Override
    public void onBindViewHolder(final StickerViewHolder holder, final int position) {
        // selectedItem is overwritten on every bind, so it names the tapped pack only after the
        // click handler sets it below.
        selectedItem = items.get(position);

        Glide.with(activity).load(selectedItem.getThumbnail()).into(holder.image);
        holder.nameText.setText(selectedItem.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIndex = position;
                selectedItem = items.get(selectedIndex);

                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.sticker_premium_dialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);

                dialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.findViewById(R.id.bt_yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        premiumConfirmed = true;
                        if (unlocked) {
                            unlocked = false;
                            try {
                                // The download path is the download directory plus the pack name.
                                // A name that escapes the directory throws, the catch below only
                                // logs it, and no download starts.
                                String downloadPath = LogoAssets.getDownloadDir(activity) + selectedItem.getName();
                                if (!isWithin(String.valueOf(LogoAssets.getDownloadDir(activity)), downloadPath)) {
                                    throw new IllegalArgumentException("Invalid sticker name: " + selectedItem.getName());
                                }
                                showDownloadDialog();
                                new DownloadTask(selectedItem.getUrl(), downloadPath, progressText, selectedItem.getSize(), progressDialog).execute();
                            } catch (Exception e) {
                                try {
                                    e.printStackTrace();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        } else {
                            // Without an unlock, the premium dialog is shown instead. The
                            // constructor made it non-cancellable.
                            premiumDialog.show(activity.getFragmentManager(), "");
                            premiumDialogShown = true;
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        TextView nameText;

        public StickerViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.effectItem);
            nameText = itemView.findViewById(R.id.stickerName);
        }
    }
}
