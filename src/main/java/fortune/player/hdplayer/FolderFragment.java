/*
 * Shows the scanned video folders in a list with pull-to-refresh, tap-to-open and a long-press
 * multi-select action mode. Touches reach a GestureDetectorCompat through onInterceptTouchEvent.
 * Long press starts the action mode and selects a row; a confirmed single tap goes to onClick.
 * There a tap either toggles selection or opens the folder in a VideosFragment. The action menu
 * deletes the selected folders through DeleteFoldersTask or shows their details. Ending the mode
 * clears the adapter's selection. The folder list is the static HDvp_MainActivity.folders, shared
 * with the adapter, and the scroll state is kept in the static parcelableState.
 */
package fortune.player.hdplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FolderFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        RecyclerView.OnItemTouchListener, ActionMode.Callback, View.OnClickListener {

    private FolderAdapter folderAdapter;
    private SwipeRefreshLayout refreshLayout;
    private HDvp_MyRecyclerView recyclerView;
    private View rootView;
    private Context context;
    private ActionMode actionMode;
    private List<VideoRecord> folders = new ArrayList<>();
    private GestureDetectorCompat gestureDetector;

    /**
     * Needs an active actionMode. It toggles the row and then retitles the mode with the new
     * selected count.
     */
    private void updateSelectionTitle(int position) {

        folderAdapter.toggleSelection(position);
        actionMode.setTitle(getString(R.string.selected_count, folderAdapter.getSelectedCount()));
    }

    public static FolderFragment newInstance() {

        return new FolderFragment();
    }

    /**
     * Rescans storage into the activity's static videos and folders. It then refills this
     * fragment's list, which is the one the adapter holds, from the new static folders list. An
     * empty path list is handed to DeleteFoldersTask, whose onPostExecute still calls
     * loadMedia(true) and stops the spinner.
     */
    @Override
    public void onRefresh() {

        folders.clear();
        FolderScanner folderScanner = new FolderScanner(getActivity());
        HDvp_MainActivity.videos = folderScanner.getVideos();
        HDvp_MainActivity.folders = folderScanner.getFolders();
        List<String> noPaths = new ArrayList<>();
        new DeleteFoldersTask().execute(noPaths);
        refreshLayout.setRefreshing(true);
        folders.addAll(HDvp_MainActivity.folders);
        folderAdapter.notifyDataSetChanged();
        // Compares by getName with String.compareTo, so ordering is case-sensitive: "Zoo" sorts
        // before "apple".
        Collections.sort(folders, new FolderComparator(this));
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallow) {

    }

    /**
     * Every event is fed to the gesture detector, but false is returned so the RecyclerView still
     * handles scrolling itself.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    /**
     * The delete case returns true after wiring its dialog. The details case runs to the end of
     * the switch and returns false.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        // These positions come in ascending order from getSelectedPositions.
        final List selectedPositions = folderAdapter.getSelectedPositions();
        TextView title;
        TextView mess;
        TextView path;
        View view;
        Button ok;
        Button cancel;
        switch (item.getItemId()) {
            case R.id.menu_delete:
                view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_delete, null);
                mess = (TextView) view.findViewById(R.id.message);
                title = (TextView) view.findViewById(R.id.title_text);
                title.setText(getResources().getString(R.string.delete_folder));
                mess.setText(getResources().getString(R.string.this_will_delete_folder));
                ok = (Button) view.findViewById(R.id.btn_ok);
                cancel = (Button) view.findViewById(R.id.btn_cancel);
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(view);
                dialog.show();
                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        List<String> folderPaths = new ArrayList<>();
                        // Walks the positions from highest to lowest so each removal leaves the
                        // lower indices valid. For example, with [1, 3], removing 3 first keeps
                        // item 1 at index 1. Removing 1 first would move the old item 3 to index
                        // 2.
                        for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                            int position = (int) selectedPositions.get(i);
                            // The path is read before removeItem, since removal takes the entry
                            // out of this same list.
                            folderPaths.add(folders.get(position).getPath());
                            folderAdapter.removeItem(position);
                        }
                        // The actual deletion and media reload run in the task after the rows are
                        // already gone from the list.
                        new DeleteFoldersTask().execute(folderPaths);
                        dialog.dismiss();
                        // Finishing the mode calls onDestroyActionMode, which clears the
                        // selection.
                        mode.finish();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });
                return true;
            case R.id.menu_details:
                Button okay;
                // One selected folder shows its own fields. Several show the count and the summed
                // getTotalSize, formatted as a file size in base 1024.
                if (folderAdapter.getSelectedCount() == 1) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_folder, null);
                    TextView folderName = (TextView) view.findViewById(R.id.folder_name);
                    path = (TextView) view.findViewById(R.id.folder_path);
                    TextView totalVideos = (TextView) view.findViewById(R.id.total_videos);
                    TextView folderSize = (TextView) view.findViewById(R.id.HDvpSize);
                    okay = (Button) view.findViewById(R.id.btn_ok);
                    // With exactly one selected position this loop runs once, so it fills the
                    // dialog from that single folder.
                    for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                        int position = (int) selectedPositions.get(i);
                        folderName.setText(folders.get(position).getName());
                        path.setText(folders.get(position).getPath());
                        totalVideos.setText(String.format(Locale.US, "%d", folders.get(position).getVideoCount()));
                        folderSize.setText(FormatUtils.formatFileSize(folders.get(position).getTotalSize(), false));
                    }
                } else {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_multiple_folder, null);
                    TextView folderSize = (TextView) view.findViewById(R.id.video_size);
                    okay = (Button) view.findViewById(R.id.btn_ok);
                    TextView totalSelected = (TextView) view.findViewById(R.id.total_selected);
                    totalSelected.setText("" + folderAdapter.getSelectedCount());
                    long size = 0;
                    // Example: two folders of 1048576 and 524288 bytes add up to 1572864, which
                    // formatFileSize shows as "1.5 MB".
                    for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                        int position = (int) selectedPositions.get(i);
                        size += folders.get(position).getTotalSize();
                    }
                    folderSize.setText(FormatUtils.formatFileSize(size, false));
                }
                final Dialog dialog1 = new Dialog(getActivity());
                dialog1.setContentView(view);
                dialog1.show();
                okay.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog1.dismiss();
                    }
                });
        }
        return false;
    }

    @Override
    public void onClick(View v) {

        // The click sound plays for any non-null view. Only a view whose id is folder_item goes on
        // to select or open.
        if (v != null) {
            v.playSoundEffect(SoundEffectConstants.CLICK);
        }
        if (v != null && v.getId() == R.id.folder_item) {
            // In action mode a tap toggles the row, and the mode ends once the last selected row
            // is unselected.
            int i = recyclerView.getChildAdapterPosition(v);
            if (actionMode != null) {
                updateSelectionTitle(i);
                if (folderAdapter.getSelectedCount() == 0) {
                    actionMode.finish();
                }
            } else {
                // Otherwise the folder's path, name and position go as arguments to a new
                // VideosFragment, which replaces this one.
                Bundle bundle = new Bundle();
                bundle.putString("folder_path", folders.get(i).getPath());
                bundle.putString("folder_name", folders.get(i).getName());
                bundle.putInt("folder_position", i);
                Fragment fragment = new VideosFragment();
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.animator.fade_in, 0)
                        .replace(R.id.flyt_show_frag, fragment, "open_folder");
                // The transaction is added to the back stack only when the stack is empty, so
                // opening a folder from here adds at most one entry.
                if (getFragmentManager().getBackStackEntryCount() <= 0) {
                    transaction.addToBackStack(null);
                }
                transaction.commit();
                // Saves the list's scroll state in a static field so that onViewStateRestored can
                // put it back when this fragment's view is rebuilt.
                HDvp_MainActivity.parcelableState = recyclerView.getLayoutManager().onSaveInstanceState();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        mode.getMenuInflater().inflate(R.menu.menu_cab_folders, menu);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();

        rootView = inflater.inflate(R.layout.fragment_folders, container, false);
        // The adapter gets the static folders list itself, not a copy, so onRefresh and
        // removals act on it directly.
        folders = HDvp_MainActivity.folders;
        folderAdapter = new FolderAdapter(context, folders);
        recyclerView = (HDvp_MyRecyclerView) rootView.findViewById(R.id.rv_folders);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(folderAdapter);
        recyclerView.addOnItemTouchListener(this);
        gestureDetector = new GestureDetectorCompat(context, new GestureListener());
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        // Posted so it runs after the view is laid out, which makes sure the refresh indicator
        // starts off.
        refreshLayout.post(new StopRefreshRunnable(this));
        // The toolbar's navigation button opens the activity's exit dialog while this fragment is
        // shown.
        HDvp_MainActivity.toolbar.setNavigationOnClickListener(new NavigationClickListener());

        return rootView;
    }

    /**
     * Runs whenever the mode ends, whether through mode.finish, onPause or the user. Nulling
     * actionMode turns taps back into folder opens.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {

        actionMode = null;
        folderAdapter.clearSelection();
    }


    /**
     * Ending the action mode here means no selection survives the fragment going to the
     * background.
     */
    @Override
    public void onPause() {

        if (actionMode != null) {
            actionMode.finish();
        }
        super.onPause();
    }

    /**
     * Returns false because the menu needs no change after onCreateActionMode inflates it.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

        return false;
    }

    @Override
    public void onResume() {

        super.onResume();
        // Assumes the host is HDvp_MainActivity, because the cast throws otherwise. The title is
        // reset to the app name each time the fragment comes back.
        HDvp_MainActivity act = (HDvp_MainActivity) getActivity();
        act.setActionBarTitle(getResources().getString(R.string.app_name));
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {

        super.onViewStateRestored(savedInstanceState);
        // Restores only when a state was saved by onClick and the view exists.
        if (HDvp_MainActivity.parcelableState != null && recyclerView != null) {

            recyclerView.getLayoutManager().onRestoreInstanceState(HDvp_MainActivity.parcelableState);
        }
    }

    /**
     * Runs FolderScanner.deleteFolders off the main thread and then reloads media on it. Only the
     * first list passed to execute is used. It keeps to the activity the view was made in, as the
     * fragment may be detached before it ends.
     */
    public class DeleteFoldersTask extends AsyncTask<List<String>, Integer, Void> {

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<String>... folderPaths) {

            FolderScanner folderScanner = new FolderScanner(context);
            folderScanner.deleteFolders(folderPaths[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void i) {
            ((HDvp_MainActivity) context).loadMedia(true);
            refreshLayout.setRefreshing(false);
        }

        /**
         * Turns the spinner off as the task starts.
         */
        @Override
        protected void onPreExecute() {

            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Holds the fragment and clears its refresh indicator when run. It is posted from
     * onCreateView.
     */
    class StopRefreshRunnable implements Runnable {

        final FolderFragment fragment;

        StopRefreshRunnable(FolderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Raw Comparator: compare casts both arguments to VideoRecord, so it expects a list of
     * VideoRecord only.
     */
    class FolderComparator implements Comparator {

        final FolderFragment owner;

        FolderComparator(FolderFragment owner) {
            this.owner = owner;
        }

        public int compareByName(VideoRecord s, VideoRecord s1) {

            return s.getName().compareTo(s1.getName());
        }

        @Override
        public int compare(Object o1, Object o2) {

            return compareByName((VideoRecord) o1, (VideoRecord) o2);
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        public GestureListener() {
        }

        /**
         * Only acts when no action mode is active and a row lies under the press. It then starts
         * the mode with this fragment as callback and selects that row.
         */
        @Override
        public void onLongPress(MotionEvent e) {

            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (actionMode == null && view != null) {
                actionMode = getActivity().startActionMode(FolderFragment.this);
                updateSelectionTitle(recyclerView.getChildAdapterPosition(view));
                super.onLongPress(e);
            }
        }

        /**
         * Passes the row under the tap, or null if there is none, to onClick, which ignores null.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            onClick(recyclerView.findChildViewUnder(e.getX(), e.getY()));
            return super.onSingleTapConfirmed(e);
        }
    }

    class NavigationClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            HDvp_MainActivity.instance.showExitDialog();
        }
    }
}
