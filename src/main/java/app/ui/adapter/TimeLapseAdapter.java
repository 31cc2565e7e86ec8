/*
 * Shows time-lapse scene locations as numbered rounded thumbnails, followed by a trailing add cell
 * whenever there are fewer than MAX_COUNT locations. selectedPosition marks the one cell drawn
 * with the delete icon, and setLocations resets it to the last location and scrolls to the end.
 * Taps become onDelete or onSelect calls on the listener. After each call the adapter recomputes
 * selectedPosition and rebinds every cell with notifyDataSetChanged. The adapter itself never adds
 * to or removes from locations.
 */
package app.ui.adapter;

import androidx.annotation.NonNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.bean.TimeLapseLocationEntity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class TimeLapseAdapter extends RecyclerView.Adapter<TimeLapseAdapter.TimeLapseViewHolder> {
    public static final String TAG = "TimeLapseViewAdapter";
    public ArrayList<TimeLapseLocationEntity> locations;
    public Context context;
    public OnTimeLapseActionListener listener;
    /**
     * Index of the cell shown with the delete icon. setLocations sets it to locations.size() - 1,
     * which is -1 for an empty list, so then no cell matches.
     */
    public int selectedPosition;
    /**
     * Kept so setLocations can scroll to the end after new data arrives.
     */
    public final RecyclerView recyclerView;
    public static final int MAX_COUNT = 10;

    public TimeLapseAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.locations = new ArrayList<>();
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public TimeLapseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_time_lapse_scenes_preview, parent, false);
        return new TimeLapseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TimeLapseViewHolder holder, int position) {
        // Only real location cells get a thumbnail and a numbered icon; the extra add cell at
        // index locations.size() skips this block.
        if (!locations.isEmpty() && position < locations.size()) {
            if (locations.get(position).getLocationBitmap() != null) {
                RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(125));
                Glide.with(holder.itemView)
                        .load(locations.get(position).getLocationBitmap())
                        .apply(options)
                        .into(holder.thumbnailView);
            } else {
                // Clearing the Glide request first stops an earlier load into this recycled view
                // from landing after the image has been emptied.
                Glide.with(holder.itemView).clear(holder.thumbnailView);
                holder.thumbnailView.setImageDrawable(null);
            }
            holder.positionIcon.setBackground(context.getResources().getDrawable(getIconRes(position)));
        }
        // Applied after the numbered icon, so the selected cell shows the delete icon in place of
        // its number.
        if (selectedPosition == position) {
            holder.positionIcon.setBackground(context.getResources().getDrawable(R.drawable.icon_camera_trajectory_delete));
        }
        // With 4 locations, for example, cell 4 becomes the add cell with the add icon and blue
        // background; at 10 locations no such cell exists.
        if (locations.size() < MAX_COUNT && position == locations.size()) {
            holder.positionIcon.setBackground(context.getResources().getDrawable(R.drawable.icon_camera_trajectory_add));
            Glide.with(holder.itemView)
                    .load(context.getResources().getDrawable(R.drawable.bg_shape_corner_blue))
                    .into(holder.thumbnailView);
        }
        bindClickListener(holder, position);
    }

    private void bindClickListener(TimeLapseViewHolder holder, int position) {
        // position is captured when the cell is bound; every change goes through
        // notifyDataSetChanged, which rebinds all cells and so refreshes it.
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the add cell at index locations.size() calls onDelete with that index.
                // The sizes checked afterwards are read after the listener call, so they reflect
                // any change made to the shared list during onDelete.
                if (position == locations.size()) {
                    removeLocation(position);
                    // If the list is now full and the selection sits at its size, updateSelection
                    // sets it to position - 1 and calls onSelect; in every other case the last
                    // location becomes selected.
                    if (locations.size() == MAX_COUNT) {
                        if (selectedPosition == locations.size()) {
                            updateSelection(position);
                        } else {
                            selectedPosition = locations.size() - 1;
                        }
                    } else {
                        selectedPosition = locations.size() - 1;
                    }
                } else {
                    // Tapping an ordinary cell does nothing unless it is the selected one.
                    if (selectedPosition == position) {
                        updateSelection(position);
                    }
                }
            }
        });
    }

    private void removeLocation(int position) {
        // listener has to be set before any tap, because it is called without a null check.
        listener.onDelete(position);
        notifyDataSetChanged();
    }

    private void updateSelection(int position) {
        // When the list is full, the selection moves to the previous cell. Otherwise it moves back
        // only when the tapped cell is the last location. For example, with 5 locations, tapping
        // selected cell 4 selects 3, while tapping selected cell 2 keeps 2.
        if (locations.size() == MAX_COUNT) {
            selectedPosition = position - 1;
        } else {
            if (position == locations.size() - 1) {
                selectedPosition = position - 1;
            }
        }
        listener.onSelect(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra cell for the add button while below MAX_COUNT: 3 locations give 4 cells, and
        // 10 give 10.
        if (locations.size() < MAX_COUNT){
            return locations.size() + 1;
        }
        return locations.size();
    }

    public void setLocations(ArrayList<TimeLapseLocationEntity> locations) {
        // A null list keeps the current one but still refreshes, scrolls and resets the selection.
        if (locations != null) {
            this.locations = locations;
        }
        notifyDataSetChanged();
        // Scrolls to the add cell when it exists, otherwise to the last location.
        if (this.locations.size() < MAX_COUNT) {
            recyclerView.scrollToPosition(this.locations.size());
        } else {
            recyclerView.scrollToPosition(this.locations.size() - 1);
        }
        selectedPosition = this.locations.size() - 1;
    }

    public void setListener(OnTimeLapseActionListener listener) {
        this.listener = listener;
    }

    public static class TimeLapseViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnailView;
        public ImageView positionIcon;

        public TimeLapseViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.iv_item_scenes_preview);
            positionIcon = itemView.findViewById(R.id.iv_item_scenes_position_icon);
        }
    }

    /**
     * Positions 0 to 9 map to the numbered icons; any other position returns -1.
     */
    private int getIconRes(int position) {
        switch (position) {
            case 0:
                return R.drawable.icon_camera_trajectory_1;
            case 1:
                return R.drawable.icon_camera_trajectory_2;
            case 2:
                return R.drawable.icon_camera_trajectory_3;
            case 3:
                return R.drawable.icon_camera_trajectory_4;
            case 4:
                return R.drawable.icon_camera_trajectory_5;
            case 5:
                return R.drawable.icon_camera_trajectory_6;
            case 6:
                return R.drawable.icon_camera_trajectory_7;
            case 7:
                return R.drawable.icon_camera_trajectory_8;
            case 8:
                return R.drawable.icon_camera_trajectory_9;
            case 9:
                return R.drawable.icon_camera_trajectory_10;
            default:
                return -1;
        }
    }

    public interface OnTimeLapseActionListener {
        public void onDelete(int position);

        public void onSelect(int position);
    }
}
