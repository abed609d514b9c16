/*
 * Shows folder records as rows in a RecyclerView and keeps a multi-selection over them. The
 * adapter reads from and removes from the caller's own list, so the fragment and the adapter see
 * the same entries. Selection is a SparseBooleanArray keyed by adapter position. Each toggle
 * refreshes that row, and each bind picks the row background from the array. Because the keys are
 * positions, removeItem leaves them unchanged, and clearSelection is what empties them.
 */
package fortune.player.hdplayer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter {

    /**
     * Both this field and badgeViewCopy are reassigned on every bind, so they hold the new-video
     * mark of whichever row was bound last.
     */
    ImageView badgeView;
    ImageView badgeViewCopy;
    /**
     * Holds only true entries, because toggleSelection deletes a key instead of storing false. Its
     * size is therefore the number of selected rows.
     */
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();
    private Context context;
    private List<VideoRecord> folders;

    public FolderAdapter(Context context, List<VideoRecord> folders) {

        this.context = context;
        this.folders = folders;
    }

    /**
     * Upper-cases only the first character and leaves the rest as is, so "movies" becomes
     * "Movies". An empty string is returned unchanged. A null input makes length() throw, and the
     * catch returns that null.
     */
    private String capitalize(String s) {

        try {
            if (s.length() > 0) {
                return (s.substring(0, 1).toUpperCase() + s.substring(1));
            }
            return s;
        } catch (Exception e) {

            return s;
        }
    }

    @Override
    public int getItemCount() {

        return folders.size();
    }

    public FolderViewHolder newFolderViewHolder(ViewGroup parent, int i) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_item, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        FolderViewHolder vh = (FolderViewHolder) holder;
        bindViewHolder(vh, position);
    }

    /**
     * Fills one row from folders.get(position). This runs on every rebind, so each visual state
     * (name, count, selection and badge) is set explicitly in both branches; a recycled row would
     * otherwise keep the previous row's look.
     */
    public void bindViewHolder(FolderViewHolder holder, int position) {

        VideoRecord record = folders.get(position);

        // A record named exactly "0" is labelled "Internal Storage". Any other name goes through
        // capitalize.
        if (record.getName().equals("0")) {
            holder.folderName.setText("Internal Storage");
        } else {
            holder.folderName.setText(capitalize(record.getName()));
        }
        // A count of 0 or 1 takes the singular, so 0 shows "0 Video" and 5 shows "5 Videos".
        if (record.getVideoCount() <= 1) {
            holder.videoCountLabel.setText(record.getVideoCount() + " Video");
        } else {
            holder.videoCountLabel.setText(record.getVideoCount() + " Videos");
        }
        if (selectedPositions.get(position, false)) {
            holder.showSelected();
        } else {
            holder.showNormal();
        }
        if (record.getHasNewVideo()) {

            badgeViewCopy = holder.newMark;
            badgeView = holder.newMark;
            badgeView.setVisibility(View.VISIBLE);
        } else {

            badgeViewCopy = holder.newMark;
            badgeView = holder.newMark;
            badgeView.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {

        return newFolderViewHolder(parent, i);
    }

    public void clearSelection() {

        selectedPositions.clear();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {

        return selectedPositions.size();
    }

    /**
     * SparseBooleanArray keeps its keys in ascending order, so the list comes out sorted. For
     * example, toggling 4 and then 1 yields [1, 4]. Callers rely on this when they walk the list
     * backwards.
     */
    public List<Integer> getSelectedPositions() {

        List<Integer> items = new ArrayList<>(selectedPositions.size());
        for (int i = 0; i < selectedPositions.size(); i++) {
            items.add(selectedPositions.keyAt(i));
        }
        return items;
    }

    /**
     * The removal happens in the list passed to the constructor, which is the fragment's own list.
     * notifyItemRemoved animates just that row.
     */
    public void removeItem(int position) {

        folders.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Flips one position: a selected row is deleted from the array and an unselected one is put as
     * true. Only that row is rebound.
     */
    public void toggleSelection(int position) {

        if (selectedPositions.get(position, false)) {
            selectedPositions.delete(position);
        } else {
            selectedPositions.put(position, true);
        }
        notifyItemChanged(position);
    }

    /**
     * Looks up the row's child views once, in the constructor, so binding only sets values on
     * them.
     */
    static class FolderViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout itemLayout;
        TextView folderName;
        TextView videoCountLabel;
        ImageView newMark;

        FolderViewHolder(View itemView) {

            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.folder_item_layout);
            folderName = (TextView) itemView.findViewById(R.id.tv_folder_name);
            videoCountLabel = (TextView) itemView.findViewById(R.id.tv_total_videos);
            newMark = (ImageView) itemView.findViewById(R.id.tv_folder_new);
        }

        public void showSelected() {

            itemLayout.setBackgroundResource(R.drawable.selected_item);
        }

        public void showNormal() {

            itemLayout.setBackgroundResource(R.color.back);
        }
    }
}
