/*
 * Binds a list of FolderInfo videos to RecyclerView rows and tracks which rows are selected. Each
 * bind fills in title, duration and resolution, loads a thumbnail from the video path with Glide,
 * and sets the row background and the new badge from the selection set and PlayedVideos. The
 * selection is kept by adapter position in a SparseBooleanArray that holds only selected
 * positions, so its size is the selected count. toggleSelection, clearSelection and removeItem
 * change it or the list and ask the RecyclerView to redraw the rows they touch.
 */
package fortune.player.hdplayer;

import com.bumptech.glide.Glide;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    ImageOptions options;
    com.squareup.picasso.Picasso imageLoader;
    /**
     * The list is held by reference, so removeItem shrinks the caller's list as well.
     */
    private List<FolderInfo> videos;
    private Context context;
    /**
     * Keys are adapter positions, and an entry exists only while its row is selected, because
     * deselecting deletes the key instead of storing false.
     */
    private SparseBooleanArray selectedItems;

    public VideoAdapter(Context context, List<FolderInfo> videos) {
        selectedItems=new SparseBooleanArray();
        this.context = context;
        this.videos = videos;
        options = new ImageOptions();
        imageLoader = new com.squareup.picasso.Picasso.Builder(context.getApplicationContext()).addRequestHandler(options).build();
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onViewRecycled(VideoViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder videoViewHolder, int position) {
        FolderInfo video = videos.get(position);
        videoViewHolder.titleView.setText(video.getTitle());
        videoViewHolder.durationView.setText(video.getDuration());
        videoViewHolder.resolutionView.setText(video.getResolution());
        // Glide loads the image for the file path as a bitmap and shows the black color resource
        // until it arrives.
        Glide.with(context).load(video.getPath()).asBitmap().placeholder(R.color.colorblack).into(videoViewHolder.thumbView);
        // Holders are reused across positions, so both branches must set the background; otherwise
        // a reused row could keep an earlier highlight.
        if (selectedItems.get(position, false)) {
            videoViewHolder.showSelected();
        } else {
            videoViewHolder.showUnselected();
        }
        // Played state is keyed by the media store id as a string. This must match the key
        // VideosFragment.playVideo passes to PlayedVideos.setPlayed.
        if(PlayedVideos.isPlayed(context,""+video.getId())){
            // The badge is set in both branches for the same reuse reason as the background.
            videoViewHolder.newBadgeView.setVisibility(View.GONE);
        }else {
            videoViewHolder.newBadgeView.setVisibility(View.VISIBLE);
        }
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * SparseBooleanArray keeps its keys in ascending order, so the list is sorted low to high. For
     * example, selecting rows 5, 1 and 3 returns [1, 3, 5].
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> items=new ArrayList(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    /**
     * Removes the item from the shared list and animates only that row out, so the rows after it
     * move up one position.
     */
    public void removeItem(int position){
        videos.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Each call flips one position. If 2 is absent, put(2, true) adds it; a second call deletes
     * it, and getSelectedCount drops back.
     */
    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView durationView;
        TextView resolutionView;
        ImageView thumbView,newBadgeView;
        LinearLayout itemLayout;

        public VideoViewHolder(View itemView) {
            super(itemView);
            itemLayout=(LinearLayout) itemView.findViewById(R.id.video_item);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            durationView = (TextView) itemView.findViewById(R.id.tv_duration);
            resolutionView = (TextView) itemView.findViewById(R.id.tv_resolution);
            thumbView = (ImageView) itemView.findViewById(R.id.iv_video_thumb);
            newBadgeView = (ImageView) itemView.findViewById(R.id.tv_title_new);
        }

        public void showSelected() {
            itemLayout.setBackgroundResource(R.drawable.selected_item);
        }
        public void showUnselected() {
            itemLayout.setBackgroundResource(R.color.back);
        }
    }


}
