/*
 * Lists the folders and .mp3/.wav files of a directory in a vertical RecyclerView, with a
 * horizontal breadcrumb row above it, and passes the path of a tapped audio file to an
 * OnFileSelectedListener. onCreateView creates the shared lists, finds the views and loads primary
 * external storage. loadDirectory then refills files from getFileItems, sorts them by name and
 * rebuilds both adapters. Tapping a folder row or a breadcrumb sets currentPath and calls
 * loadDirectory again. navigateBack climbs to the parent folder until it reaches the storage root,
 * where it finishes the host activity with result false.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import lib.filepicker.core.data.model.file.item.FileItem;
import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

@SuppressLint("ValidFragment")
public class FileSelectFragment extends Fragment {

    /**
     * Entries of the folder on screen; each new FolderAdapter gets this same list object, which is
     * cleared and refilled in place.
     */
    ArrayList<FileItem> files;
    Context activity;
    RecyclerView listView;
    RecyclerView topList;
    TextView emptyText;
    /**
     * Breadcrumb entries, cleared and rebuilt by every loadDirectory call and shared with
     * PathAdapter.
     */
    ArrayList<PathItem> pathItems;
    /**
     * Folder being shown; null until onCreateView, then set by folder taps, breadcrumb taps and
     * navigateBack.
     */
    String currentPath;
    // primary storage: "/storage/emulated/0" for the device's first user
    String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Receives the path of a tapped audio file; onCreateView falls back to the host activity when
     * this is still null.
     */
    OnFileSelectedListener listener;

    // Used when the system re-creates the fragment (rotation, process restore); the listener is
    // then the host activity, set in onCreateView.
    public FileSelectFragment() {
    }

    /**
     * Keeps the listener passed by the host; onCreateView replaces it only when it is null.
     */
    @SuppressLint("ValidFragment")
    public FileSelectFragment(OnFileSelectedListener onFileSelectedListener) {
        this.listener = onFileSelectedListener;
    }

    // Accepts ".mp3" and ".wav", compared by their string hash codes first
    private boolean isSupportedExtension(String extension) {
        // The match is exact and case-sensitive, so ".MP3" is rejected; the argument holds the
        // leading dot as cut out by createFileItem.
        return extension.equals(".mp3") || extension.equals(".wav");
    }

    /**
     * Builds a FileItem for a folder or file, but returns null for a file whose extension is not
     * accepted; folders are always kept, whatever their contents.
     */
    public FileItem createFileItem(File file) {
        FileItem item = null;
        String name = file.getName();
        String path = file.getPath();
        // The pattern gives the day, the full month name and the year in the default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
        String formattedDate = simpleDateFormat.format(file.lastModified());
        Date date = null;
        try {
            // Formatting and then parsing drops the time of day, so date holds midnight of the
            // modified day; on a parse failure it stays null.
            date = simpleDateFormat.parse(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        boolean isFile = file.isFile();
        boolean isDirectory = file.isDirectory();
        boolean isHidden = file.isHidden();
        long size = 0;
        try {
            // A folder's size counts only its direct children that are files, so a folder with
            // files of 100 and 250 bytes and one subfolder gets 350.
            if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    size += child.isFile() ? child.length() : 0;
                }
            } else if (file.isFile()) {
                size = file.length();
            }
        } catch (Exception e) {
            // an unreadable directory keeps the size summed so far
        }
        if (isFile) {
            String extension;
            try {
                // The extension runs from the last dot, so "/x/song.mp3" gives ".mp3"; with no dot
                // lastIndexOf returns -1, substring throws, and the whole path is compared
                // instead, which cannot match.
                extension = path.substring(path.lastIndexOf("."));
            } catch (Exception e) {
                extension = path;
            }
            if (isSupportedExtension(extension)) {
                item = new FileItem(name, path, formattedDate, isFile, isDirectory, false, size, date, isHidden);
            }
            // A null here tells getFileItems to skip the file.
            return item;
        }
        return new FileItem(name, path, formattedDate, isFile, isDirectory, false, size, date, isHidden);
    }

    @SuppressLint("WrongConstant")
    public void loadDirectory(String path) {
        this.files.clear();
        this.files.addAll(getFileItems(path));
        Collections.sort(this.files, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem first, FileItem second) {
                return first.getName().compareToIgnoreCase(second.getName());
            }
        });
        try {
            if (this.files.size() == 0) {
                this.emptyText.setVisibility(View.VISIBLE);
            } else {
                this.emptyText.setVisibility(View.GONE);
            }
            this.listView.setLayoutManager(new LinearLayoutManager(this.activity));
            this.listView.setAdapter(new FolderAdapter(this.activity, this.files));
            path.replace("/storage/emulated/0", "root");

            // The storage prefix becomes the word root before splitting, e.g.
            // "/storage/emulated/0/Music" turns into "root/Music" with segments root and Music.
            String absolutePath = new File(path).getAbsolutePath();
            absolutePath = absolutePath.replace(rootPath, "root");
            String[] segments = absolutePath.split("/");
            String crumbPath = "";
            pathItems.clear();
            // At the start path the whole string collapses to "root", giving one crumb that points
            // at the storage folder itself.
            if (absolutePath.equalsIgnoreCase("root")) {
                PathItem crumb = new PathItem("root", new File(path).getAbsolutePath());
                pathItems.add(crumb);
            } else {
                for (int i = 0; i < segments.length; i++) {
                    if (!segments[i].equalsIgnoreCase("")) {
                        crumbPath += "/" + segments[i];
                        if (!crumbPath.equalsIgnoreCase("root")) {
                            // The crumb path swaps root back for the storage path plus a slash, so
                            // the Music crumb gets "//storage/emulated/0//Music"; java.io.File
                            // collapses the doubled slashes when the folder is listed.
                            PathItem crumb = new PathItem("" + segments[i], crumbPath.replace("root", rootPath + "/"));
                            pathItems.add(crumb);
                            Log.e("name", "" + segments[i]);
                            Log.e("path", "" + crumbPath.replace("root", rootPath + "/"));
                        }
                    }
                }
            }
            Log.d("===>>>>>", "" + pathItems);

            topList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            PathAdapter adapter = new PathAdapter(activity, pathItems);
            topList.setAdapter(adapter);

        } catch (Exception e) {
        }
    }

    /**
     * Lists the non-hidden children of a folder, or just the entry itself when path is a file,
     * keeping those createFileItem accepts. For a missing or unreadable folder listFiles returns
     * null, the loop throws, and the exception leaves the list empty, which loadDirectory shows as
     * the empty message.
     */
    public ArrayList<FileItem> getFileItems(String path) {
        ArrayList<FileItem> items = new ArrayList<>();
        try {
            File file = new File(path);
            if (!file.isFile()) {
                for (File child : file.listFiles()) {
                    if (!child.isHidden() && createFileItem(child) != null) {
                        items.add(createFileItem(child));
                    }
                }
            } else {
                if (createFileItem(file) != null) {
                    items.add(createFileItem(file));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Moves to the parent of currentPath. It instead ends the host activity with result false when
     * currentPath is null, when it is already the storage root, or when anything throws.
     */
    public void navigateBack() {
        if (this.currentPath != null) {
            try {
                // The parent is everything before the last slash, e.g. "/storage/emulated/0/Music"
                // gives "/storage/emulated/0".
                String parentPath = this.currentPath.substring(0, this.currentPath.lastIndexOf("/"));
                // File drops doubled and trailing slashes, so the root is found in all its forms:
                // the start path, a crumb's "//" path and the parent path navigateBack sets.
                if (new File(this.currentPath).equals(new File(rootPath))) {
                    if (getActivity() != null) {
                        Intent intent = new Intent();
                        intent.putExtra("result", false);
                        // "result" false tells the caller no audio was chosen.
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        return;
                    }
                    // When detached from its activity at the root, the fragment does nothing and
                    // stays where it is.
                    return;
                }
                this.files.clear();
                loadDirectory(parentPath);
                this.currentPath = parentPath;
            } catch (Exception e) {
                e.printStackTrace();
                if (getActivity() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("result", false);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        } else if (getActivity() != null) {
            Intent intent = new Intent();
            intent.putExtra("result", false);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Shows one row per FileItem, loading a folder icon for directories and a play icon for files
     * through Glide.
     */
    public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderHolder> {
        private ArrayList<FileItem> items;
        Context context;

        public FolderAdapter(Context context, ArrayList<FileItem> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public FolderHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // attachToRoot is false because RecyclerView adds the row itself.
            return new FolderHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dir_listview_content, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(FolderHolder holder, final int position) {
            final FileItem item = this.items.get(position);
            holder.nameText.setText(item.getName());
            if (item.isDirectory()) {
                try {
                    com.bumptech.glide.Glide.with(this.context).load(R.drawable.floder).into(holder.iconView);
                } catch (Exception e) {
                }
            } else if (item.isFile()) {
                com.bumptech.glide.Glide.with(this.context).load(R.drawable.ic_sb_play_circle).into(holder.iconView);
            }
            // A tap on a folder row makes that folder currentPath and loads it; a tap on a file
            // row hands its path and row index to the listener.
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.isDirectory()) {
                        pathItems.add(new PathItem("" + item.getName(), item.getPath()));
                        currentPath = item.getPath();
                        loadDirectory(currentPath);
                    } else if (item.isFile()) {
                        listener.onFileSelected(item.getPath(), position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        public class FolderHolder extends RecyclerView.ViewHolder {
            RelativeLayout rowLayout;
            ImageView iconView;
            TextView nameText;

            public FolderHolder(View view) {
                super(view);
                this.nameText = (TextView) view.findViewById(R.id.txt_name_folderr);
                this.iconView = (ImageView) view.findViewById(R.id.img_folderr);
                this.rowLayout = (RelativeLayout) view.findViewById(R.id.rl_main_folder);
            }
        }
    }

    /**
     * Shows each breadcrumb name; tapping one loads the folder its path points to, and
     * loadDirectory turns that path back into breadcrumbs.
     */
    public class PathAdapter extends RecyclerView.Adapter<PathAdapter.PathHolder> {
        private ArrayList<PathItem> items;

        public PathAdapter(Context context, ArrayList<PathItem> items) {
            this.items = items;
        }

        @Override
        public PathAdapter.PathHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new PathAdapter.PathHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.top_adapter, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(PathAdapter.PathHolder holder, final int position) {
            holder.nameText.setText(this.items.get(position).getName());
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentPath = items.get(position).getPath();
                    loadDirectory(currentPath);
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        public class PathHolder extends RecyclerView.ViewHolder {
            TextView nameText;

            public PathHolder(View view) {
                super(view);
                nameText = (TextView) view.findViewById(R.id.tv_top);
            }
        }
    }

    /**
     * Implemented by the host; receives the full path of the tapped file and its index in the
     * sorted listing.
     */
    public interface OnFileSelectedListener {
        void onFileSelected(String path, int position);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_fileselectaudio, viewGroup, false);
        this.activity = getActivity();
        if (this.listener == null) {
            // The cast throws ClassCastException if the host activity does not implement
            // OnFileSelectedListener.
            this.listener = (OnFileSelectedListener) this.activity;
        }
        this.files = new ArrayList<>();
        new ArrayList<>();
        this.pathItems = new ArrayList<>();
        this.listView = inflate.findViewById(R.id.mlist);
        this.topList = inflate.findViewById(R.id.ll_listview_top);
        this.emptyText = inflate.findViewById(R.id.tv_no_data);
        this.emptyText.setVisibility(View.GONE);
        // The browser always starts at primary external storage, and navigateBack treats this
        // folder as the top.
        this.currentPath = rootPath + "/";
        loadDirectory(this.currentPath);
        return inflate;
    }
}
