/*
 * Shows export tasks as RecyclerView rows with a preview, name, type icon, progress and status
 * icon, and keeps a selection of tasks for an edit mode. Full binds go through bindItem, while
 * partial refreshes post a Bundle payload whose key picks bindProgress or bindStatusView; all of
 * them read the shared downloadList by position. checkedList and each bean's checked flag are kept
 * in step by the row click handler, setAllSelected and bindStatusView. Changes are reported
 * through DownloadActionListener, which must be set before any row is bound or clicked, because a
 * non-edit-mode bind already calls it.
 */
package app.ui.adapter;

import androidx.annotation.NonNull;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.bean.DownloadBean;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import app.common.Logger;
import app.util.CacheUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class DownloadCenterAdapter extends RecyclerView.Adapter {
    public static final String TAG = "DownloadCenterAdapter";
    /**
     * Payload keys: only the presence of a key is read, never the empty string stored under it, so
     * one Bundle can ask for a progress and a status refresh together.
     */
    public static final String PAYLOAD_KEY_DOWNLOAD_PROGRESS = "payload_key_download_progress";
    public static final String PAYLOAD_KEY_ITEM_STATUE = "payload_key_item_statue";
    public DownloadActionListener listener;
    /**
     * Held by reference: setData stores the caller's list itself, and updateItem and deleteChecked
     * change it in place.
     */
    public ArrayList<DownloadBean> downloadList = new ArrayList<>();
    /**
     * Selected beans. In edit mode a row shows the selected icon when its bean is in this list,
     * and the next status bind outside edit mode empties it.
     */
    public ArrayList<DownloadBean> checkedList = new ArrayList<>();
    public boolean editMode = false;
    public boolean allSelected = false;

    /**
     * Walks downloadList by index and steps i back after each removal, so the element that slides
     * into the freed slot is still tested. With checked items at 0 and 1, removing index 0 moves
     * the second one to 0, and i-- makes the loop test it. The listener then receives checkedList
     * as it stands.
     */
    public void deleteChecked() {
        for (int i = 0; i < downloadList.size(); i++) {
            if (downloadList.get(i).isChecked()) {
                downloadList.remove(i);
                i--;
            }
        }
        notifyDataSetChanged();
        listener.onSelectionDeleted(checkedList);
    }

    public int getCheckedCount() {
        if (checkedList == null) {
            return 0;
        }
        return checkedList.size();
    }

    public boolean isInEditMode() {
        return editMode;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * Reports only whether the selection is non-empty, not its size, so the listener sees false
     * once the last item is unchecked.
     */
    public void updateSelectionState() {
        boolean isNotEmptySelectionList = checkedList.size() != 0;
        listener.onSelectAllChanged(isNotEmptySelectionList);
    }

    @Override
    @NonNull
    public DownloadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_file_view, parent, false);
        return new DownloadViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return downloadList.size();
    }

    /**
     * Payload binding is routed to bindPayloads; RecyclerView passes an empty list when a change
     * carried no payload.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, List payloads) {
        bindPayloads((DownloadViewHolder) holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((DownloadViewHolder) holder, position);
    }

    /**
     * Each payload is cast to Bundle, so every notify call that carries a payload must pass a
     * Bundle. A Bundle holding both keys runs both the progress bind and the status bind.
     */
    public void bindPayloads(@NonNull DownloadViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            bindItem(holder, position);
        }
        for (Object payload : payloads) {
            for (String key : ((Bundle) payload).keySet()) {
                if (PAYLOAD_KEY_DOWNLOAD_PROGRESS.equals(key)) {
                    bindProgress(holder, downloadList.get(position).getDownloadedLength(), position);
                } else if(PAYLOAD_KEY_ITEM_STATUE.equals(key)) {
                    bindStatusView(holder, position);
                }
            }
        }
    }

    /**
     * A null list is ignored with a warning, and the previous rows stay shown.
     */
    public void setData(ArrayList<DownloadBean> downloadList) {
        if (downloadList == null) {
            Logger.warn(TAG, "export file list is null!");
            return;
        }
        this.downloadList = downloadList;
        notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        Bundle payload = new Bundle();
        payload.putString(PAYLOAD_KEY_ITEM_STATUE, "");
        notifyItemChanged(position, payload);
    }

    public void setListener(DownloadActionListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds only the status part of each row. Entering edit mode shows the select icons; leaving
     * it runs the non-edit branch of bindStatusView, which clears the selection.
     */
    public void setEditMode(boolean b) {
        this.editMode = b;
        Bundle p = new Bundle();
        p.putString(PAYLOAD_KEY_ITEM_STATUE, "");
        notifyItemRangeChanged(0, downloadList.size(), p);
    }

    /**
     * Selects or clears each task that is not exported; exported beans keep their checked flag. If
     * select-all is requested but every task is exported, tempList is empty and the allSelected
     * field is reset to false, so isAllSelected reports no selection.
     */
    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
        ArrayList<DownloadBean> tempList = new ArrayList<>();
        for (DownloadBean task : downloadList) {
            // exported files (status 2) are not selectable
            if (task.getDownloadStatue() != 2) {
                task.setChecked(allSelected);
                tempList.add(task);
            }
        }
        if ((allSelected && tempList.isEmpty())) {
            this.allSelected = false;
        }
        if (allSelected) {
            checkedList.clear();
            checkedList.addAll(tempList);
        } else {
            checkedList.clear();
        }
        Bundle p = new Bundle();
        p.putString(PAYLOAD_KEY_ITEM_STATUE, "");
        notifyItemRangeChanged(0, downloadList.size(), p);
    }


    /**
     * Replaces the bean at pos and requests a progress refresh; bindProgress then also rebinds the
     * status view.
     */
    public void updateItem(DownloadBean file, int pos) {
        downloadList.set(pos, file);
        Bundle payload = new Bundle();
        payload.putString(PAYLOAD_KEY_DOWNLOAD_PROGRESS, "");
        notifyItemChanged(pos, payload);
    }

    /**
     * Full bind: the preview, name, type icon, status and click handler are all set from the bean
     * at position.
     */
    public void bindItem(@NonNull DownloadViewHolder holder, final int position) {
        final DownloadBean file = downloadList.get(position);
        String previewUrl = file.getPreviewUrl();
        loadPreview(holder, previewUrl);
        holder.fileNameView.setText(file.getFileName());
        setFileTypeIcon(holder, position);
        bindStatusView(holder, position);
        setItemClickListener(holder, position);
    }

    /**
     * Matching is exact and case-sensitive, so any other type, such as "jpg", leaves whatever icon
     * the recycled view already showed. A null type fails, because a switch on a null String
     * throws.
     */
    private void setFileTypeIcon(DownloadViewHolder holder, int position) {
        String type = downloadList.get(position).getFileType();
        switch (type) {
            case "mp4":
                holder.fileTypeIcon.setImageResource(R.drawable.icon_album_video);
                break;
            case "JPG":
                holder.fileTypeIcon.setImageResource(R.drawable.icon_album_photo);
                break;
            default:
                break;
        }
    }

    /**
     * In edit mode only the icon changes: it is hidden for exported tasks and shows selected or
     * unchecked according to membership in checkedList. Outside edit mode each bind unchecks and
     * clears the whole selection and reports this through updateSelectionState, then draws the row
     * according to its status.
     */
    private void bindStatusView(final DownloadViewHolder holder, int position) {
        DownloadBean file = downloadList.get(position);
        if (editMode) {
            if (file.getDownloadStatue() == 2) {
                holder.statusIcon.setVisibility(View.GONE);
            } else {
                holder.statusIcon.setVisibility(View.VISIBLE);
            }
            if (checkedList.contains(file)) {
                holder.statusIcon.setImageResource(R.drawable.icon_pocket_download_select);
            } else {
                holder.statusIcon.setImageResource(R.drawable.icon_pocket_download_unchecked);
            }
        } else {
            for (DownloadBean checked : checkedList) {
                checked.setChecked(false);
            }
            checkedList.clear();
            holder.statusIcon.setVisibility(View.VISIBLE);
            updateSelectionState();
            switch (file.getDownloadStatue()) {
                case 0: // waiting
                    holder.progressText.setText(R.string.wait_export);
                    holder.statusIcon.setImageResource(R.drawable.icon_pocket_suspend_daochu);
                    break;
                case 1: // downloading
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.statusIcon.setImageResource(R.drawable.icon_pocket_download_daochu);
                    break;
                case 2: // exported
                    holder.progressText.setText(R.string.export_seccuss);
                    holder.statusIcon.setImageResource(R.drawable.icon_pocket_downloaded_daochu);
                    holder.previewView.setClickable(false);
                    holder.progressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Loads the image into previewView with a 15-pixel corner radius, after replacing every "LRV"
     * in the URL with "THM". A null URL fails at the replace call.
     */
    private void loadPreview(final DownloadViewHolder holder, String url) {
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(15));
        String thumbUrl = url.replace("LRV", "THM");
        Glide.with(holder.itemView).load(thumbUrl).apply(requestOptions).into(holder.previewView);
    }

    /**
     * The handler keeps the position it was bound with. In edit mode, a click on a task that is
     * not exported flips the bean's checked flag and adds it to or removes it from checkedList.
     * Otherwise a downloading task reports onItemToggled with true, a waiting one reports it with
     * false, and other statuses report nothing. In every case the row's status is rebound.
     */
    private void setItemClickListener(final DownloadViewHolder holder, final int position) {
        holder.previewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadBean file = downloadList.get(position);
                if (editMode && file.getDownloadStatue() != 2) {
                    downloadList.get(position).setChecked(!file.isChecked());
                    if (!checkedList.contains(file)) {
                        checkedList.add(file);
                    } else {
                        checkedList.remove(file);
                    }
                    updateSelectionState();
                } else {
                    if (file.getDownloadStatue() == 1) {
                        listener.onItemToggled(position, true);
                    } else if (file.getDownloadStatue() == 0) {
                        listener.onItemToggled(position, false);
                    }
                }
                Bundle b = new Bundle();
                b.putString(PAYLOAD_KEY_ITEM_STATUE, "");
                notifyItemChanged(position, b);
            }
        });
    }

    /**
     * Shows the downloaded megabytes with two decimals and a dot separator in any locale, over the
     * total from CacheUtils.formatSize. For example, 1572864 bytes gives 1572864 / 1048576 = 1.5,
     * shown as "1.50M". At 100 percent the left side is replaced by the formatted file size, so
     * both sides read the same.
     */
    private void bindProgress(DownloadViewHolder holder, long progress, int position) {
        DecimalFormat df = new DecimalFormat("0.00");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);
        int per1024K = 1024 * 1024;
        String downloadProgress = df.format(progress / (float) per1024K) + "M";
        String totalProgress = CacheUtils.formatSize(downloadList.get(position).getFileSize());
        if (downloadList.get(position).getPercentProgress() == 100) {
            downloadProgress = CacheUtils.formatSize(downloadList.get(position).getFileSize());
        }
        downloadProgress += "/" + totalProgress;
        holder.progressText.setText(downloadProgress);
        // The bar uses a 0 to 100 scale and is filled from the bean's percent value, not from the
        // byte counts.
        holder.progressBar.setMax(100);
        holder.progressBar.setProgress(downloadList.get(position).getPercentProgress());
        bindStatusView(holder, position);
    }

    /**
     * Looks up each row's views once, when the row is inflated.
     */
    public static class DownloadViewHolder extends RecyclerView.ViewHolder {
        public TextView fileNameView;
        public ImageView previewView;
        public ImageView fileTypeIcon;
        public TextView progressText;
        public ProgressBar progressBar;
        public ImageView statusIcon;

        public DownloadViewHolder(@NonNull View item) {
            super(item);
            fileNameView = item.findViewById(R.id.tv_download_file_name);
            fileTypeIcon = item.findViewById(R.id.img_file_type);
            statusIcon = item.findViewById(R.id.img_download_statue_icon);
            previewView = item.findViewById(R.id.img_file_preview);
            progressBar = item.findViewById(R.id.bar_download_progress);
            progressText = item.findViewById(R.id.tv_download_progress_tv);
        }
    }

    /**
     * Callbacks from the adapter to its host.
     */
    public interface DownloadActionListener {
        /**
         * isDownloading is true when the clicked task was downloading and false when it was
         * waiting.
         */
        void onItemToggled(int position, boolean isDownloading);

        void onSelectAllChanged(boolean isNotEmptySelectionList);

        void onSelectionDeleted(ArrayList<DownloadBean> checkedList);
    }

}
