/*
 * Queries MediaStore for the titles and file paths of all external audio, sorted by title, into
 * two parallel lists that the inner adapter reads by position. A tap on a row hands the name, path
 * and position to the listener. The listener is the one passed to the constructor or, when the
 * system re-created the fragment, the host activity. The query runs again on every onCreateView.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.music;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

/** The "Music" tab: the device's audio as listed by MediaStore; a tap reports the track. */
@SuppressLint("ValidFragment")
public class MusicFragment extends Fragment {

    /** The host that plays what the list reports (through MusicItemListener). */
    public interface PlaybackListener extends MusicItemListener {
    }

    /**
     * names and paths stay index-aligned because the same cursor row fills both, so position n in
     * one matches position n in the other.
     */
    MusicItemListener listener;
    ArrayList<String> names = new ArrayList<>();
    ArrayList<String> paths = new ArrayList<>();

    // Used when the system re-creates the fragment (rotation, process restore); the listener is
    // then the host activity, set in onCreateView.
    public MusicFragment() {
    }

    @SuppressLint("ValidFragment")
    public MusicFragment(MusicItemListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        if (listener == null) {
            // This cast throws ClassCastException if the host activity does not implement
            // MusicItemListener.
            listener = (MusicItemListener) getActivity();
        }
        // Cleared first because onCreateView runs again whenever the view is re-created, for
        // example on return from the back stack, and these fields outlive the view; without this,
        // every track would be listed twice.
        names.clear();
        paths.clear();
        Cursor cursor = requireContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA}, null, null,
                MediaStore.Audio.Media.TITLE + " ASC");
        // query gives null when there is no media provider
        if (cursor != null) {
            // Column 0 is TITLE and column 1 is DATA, in the order of the projection array.
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
                paths.add(cursor.getString(1));
            }
            cursor.close();
        }
        // The empty-state text shows only when the cursor was null or had no rows.
        view.findViewById(R.id.tv_no_data).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView list = view.findViewById(R.id.mlist);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new MusicAdapter());
        return view;
    }

    class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicHolder> {

        @Override
        public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MusicHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.music_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MusicHolder holder, final int position) {
            holder.nameText.setText(names.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured at bind time; clickType is always 0 here,
                    // meaning a tap.
                    listener.onMusicSelected(names.get(position), paths.get(position), position, 0);
                }
            });
        }

        @Override
        public int getItemCount() {
            return names.size();
        }

        class MusicHolder extends RecyclerView.ViewHolder {
            TextView nameText;

            MusicHolder(View view) {
                super(view);
                nameText = view.findViewById(R.id.tv_filename);
            }
        }
    }
}
