/*
 * Shows a folder's videos in a RecyclerView, or the whole library when no arguments are given, and
 * handles taps, long presses, a contextual action mode and back navigation. Touches reach a
 * GestureDetectorCompat through onInterceptTouchEvent. A confirmed single tap goes to onClick,
 * which plays the row or toggles its selection, and a long press starts the action mode with the
 * touched row selected. The mode's menu plays one selected video, deletes the selected videos
 * after a confirm dialog, or shows details: full details for one video, or a count and total size
 * for several. Deleting removes the rows from the adapter at once and runs the media deletion in
 * DeleteTask, after which the activity reloads its media.
 */
package fortune.player.hdplayer;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideosFragment extends Fragment implements RecyclerView.OnItemTouchListener, ActionMode.Callback, View.OnClickListener {
    private HDvp_MyRecyclerView recyclerView;
    private View rootView;
    private VideoAdapter adapter;
    private GestureDetectorCompat gestureDetector;
    /**
     * Non-null only while the contextual action mode is shown. onClick and onLongPress use it to
     * choose between selecting and playing, and onDestroyActionMode clears it.
     */
    private ActionMode actionMode;
    private Context context;
    private Bundle arguments;
    /**
     * The same list object is handed to VideoAdapter, so adapter positions index straight into it,
     * and adapter.removeItem shrinks it too.
     */
    private List<FolderInfo> videoList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_videos_list, container, false);
        arguments = getArguments();
        // With a folder_path argument the folder is scanned each time the view is created;
        // otherwise the activity's static video list is shared as is, so removals here also change
        // that list.
        if (arguments != null)
            videoList = new FolderScanner(getActivity()).getFolderVideos(arguments.getString("folder_path"));
        else
            videoList = HDvp_MainActivity.videos;
        adapter = new VideoAdapter(context, videoList);
        recyclerView = (HDvp_MyRecyclerView) rootView.findViewById(R.id.rv_videos);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Registering the fragment as an item touch listener is what feeds raw touches to the
        // gesture detector created below.
        recyclerView.addOnItemTouchListener(this);
        gestureDetector = new GestureDetectorCompat(context, new GestureListener());
        ((HDvp_MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's navigation button opens FolderFragment, the same as the back key does.
        HDvp_MainActivity.toolbar.setNavigationOnClickListener(new HomeClickListener());
        return rootView;
    }

    public static VideosFragment newInstance(){
        return new VideosFragment();
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {
    }

    /**
     * Uppercases only the first character, so "movies" becomes "Movies". An empty string is
     * returned unchanged, and a null input makes length() throw inside the try, so null comes
     * back.
     */
    private String capitalize(String s) {
        try {
            if (s.length() > 0) {
                s = s.substring(0, 1).toUpperCase() + s.substring(1);
            }
        } catch (Exception e) {
        }
        return s;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
        // Every event passes through the detector, which tells a tap from a long press. Returning
        // false leaves the RecyclerView to scroll and handle the touch itself.
        gestureDetector.onTouchEvent(event);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        final List<Integer> selectedPositions = adapter.getSelectedPositions();
        switch (item.getItemId()) {
            case R.id.menu_play:
                // Plays the lowest selected position, since the adapter returns positions in
                // ascending order.
                playVideo(selectedPositions.get(0));
                return true;
            case R.id.menu_delete:
                final Dialog delete_dialog_box = new Dialog(getActivity());
                View delete_dialog_layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_delete, null);
                TextView message = (TextView) delete_dialog_layout.findViewById(R.id.message);
                TextView delete_title = (TextView) delete_dialog_layout.findViewById(R.id.title_text);
                delete_title.setText(getResources().getString(R.string.delete_video));
                message.setText(getResources().getString(R.string.this_will_delete_video));
                Button btn_ok = (Button) delete_dialog_layout.findViewById(R.id.btn_ok);
                Button btn_cancel = (Button) delete_dialog_layout.findViewById(R.id.btn_cancel);
                delete_dialog_box.setContentView(delete_dialog_layout);
                delete_dialog_box.show();
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<Long> m_video_id_list = new ArrayList<>();
                        // Walking from the highest position down keeps the lower indices valid
                        // while rows are removed: with [1, 3], row 3 goes first and row 1 is still
                        // at index 1. The id is read before removeItem because the adapter removes
                        // from this same list.
                        for (int i =selectedPositions.size() - 1; i >= 0; i--) {
                            int id = selectedPositions.get(i);
                            m_video_id_list.add(videoList.get(id).getId());
                            adapter.removeItem(id);
                        }
                        // The ids are deleted off the main thread. Finishing the mode then clears
                        // the selection through onDestroyActionMode.
                        new DeleteTask().execute(m_video_id_list);
                        delete_dialog_box.dismiss();
                        mode.finish();
                    }
                });
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delete_dialog_box.dismiss(); // Close dialog
                    }
                });
                return true;
            case R.id.menu_details:
                final Dialog details_dialog_box = new Dialog(getActivity());
                View details_dialog_layout;
                if (adapter.getSelectedCount() == 1) {
                    details_dialog_layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_video, null);
                    TextView video_title = (TextView) details_dialog_layout.findViewById(R.id.video_title);
                    TextView video_name = (TextView) details_dialog_layout.findViewById(R.id.video_name);
                    TextView video_path = (TextView) details_dialog_layout.findViewById(R.id.video_path);
                    TextView date_added = (TextView) details_dialog_layout.findViewById(R.id.video_date_added);
                    TextView mime_type = (TextView) details_dialog_layout.findViewById(R.id.video_mime);
                    TextView resolution_type = (TextView) details_dialog_layout.findViewById(R.id.video_resolution);
                    TextView duration_type = (TextView) details_dialog_layout.findViewById(R.id.video_duration);
                    TextView size_type = (TextView) details_dialog_layout.findViewById(R.id.video_size);
                    Button btn_ok_single = (Button) details_dialog_layout.findViewById(R.id.btn_ok);
                    // With exactly one selection this loop runs once and fills the fields for that
                    // video.
                    for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                        int id = selectedPositions.get(i);
                        video_title.setText(videoList.get(id).getTitle());
                        video_name.setText(videoList.get(id).getDisplayName());
                        video_path.setText(videoList.get(id).getPath());
                        date_added.setText(videoList.get(id).getDateAdded());
                        mime_type.setText(videoList.get(id).getMimeType());
                        resolution_type.setText(videoList.get(id).getResolution());
                        duration_type.setText(videoList.get(id).getDuration());
                        size_type.setText(videoList.get(id).getSizeText());
                    }
                    details_dialog_box.setContentView(details_dialog_layout);
                    details_dialog_box.show();
                    btn_ok_single.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            details_dialog_box.dismiss();
                        }
                    });
                } else {
                    details_dialog_layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_multiple_video, null);
                    TextView size_type = (TextView) details_dialog_layout.findViewById(R.id.video_size);
                    Button btn_ok_multiple = (Button) details_dialog_layout.findViewById(R.id.btn_ok);
                    TextView total_selected_video = (TextView) details_dialog_layout.findViewById(R.id.total_selected);
                    // Adds up getSize of every selected video, then formats the total once with
                    // FormatUtils.
                    long total_size=0;
                    total_selected_video.setText("" + adapter.getSelectedCount());
                    for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                        int id = selectedPositions.get(i);
                        total_size = total_size + videoList.get(id).getSize();
                    }
                    size_type.setText(FormatUtils.formatFileSize(total_size, false));
                    details_dialog_box.setContentView(details_dialog_layout);
                    details_dialog_box.show();
                    btn_ok_multiple.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            details_dialog_box.dismiss();
                        }
                    });
                }
                // Unlike play and delete, this case breaks out, so the method returns false after
                // the dialog is shown.
                break;
        }
        return false;
    }

    /**
     * The adapter is updated before the title is built, so the count in the title is current.
     * actionMode must be non-null when this runs.
     */
    private void toggleSelection(int item) {
        adapter.toggleSelection(item);
        String title = getString(R.string.selected_count, adapter.getSelectedCount());
        actionMode.setTitle(title);
    }

    private void playVideo(int index) {
        // isAdded stops this from running while the fragment is detached. index >= 0 filters out a
        // tap whose view has no adapter position, for which getChildAdapterPosition returns -1.
        if (isAdded() && index >= 0) {
            // Below API 23 the player opens directly. From API 23 the app needs the system
            // write-settings permission; without it the user is sent to that settings screen for
            // this package and nothing plays.
            if (Build.VERSION.SDK_INT < 23) {
                Intent i = new Intent(getActivity(), HDvp_VideoPlayerActivity.class);
                if (videoList.get(index).getPath() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("video_index", index);
                    // The index and the whole list travel in one bundle under video_info. The cast
                    // requires the list to be Serializable at runtime.
                    bundle.putSerializable("video_list", (Serializable) videoList);
                    i.putExtra("video_info", bundle);
                    startActivity(i);
                }
            } else {
                boolean canWrite = Settings.System.canWrite(getActivity());
                if (!canWrite) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:fortune.player.hdplayer"));
                    startActivity(intent);
                    Toast.makeText(context, "Please allow this permission after access video player", Toast.LENGTH_SHORT).show();
                } else {
                    if (rootView != null) {
                        rootView.playSoundEffect(SoundEffectConstants.CLICK);
                    }
                    Intent i = new Intent(getActivity(), HDvp_VideoPlayerActivity.class);
                    if (videoList.get(index).getPath() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("video_index", index);
                        bundle.putSerializable("video_list", (Serializable) videoList);
                        i.putExtra("video_info", bundle);
                        startActivity(i);
                        // Marks the id as played, so VideoAdapter hides the new badge for this row
                        // on its next bind.
                        PlayedVideos.setPlayed(getActivity(), true,""+videoList.get(index).getId());
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                // Only a view whose id is video_item is handled; a null view, from a tap that hit
                // no row, is skipped above.
                case R.id.video_item:
                    int position = recyclerView.getChildAdapterPosition(v);
                    // While the action mode is open, a tap toggles the row and refreshes the menu.
                    // Dropping to zero selected ends the mode, which clears the adapter.
                    if (actionMode != null) {
                        toggleSelection(position);
                        actionMode.invalidate();
                        if (adapter.getSelectedCount() == 0) {
                            actionMode.finish();
                        }
                    } else if (actionMode == null) {
                        playVideo(position);
                    }
                    break;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_cab_videos, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs whenever the mode ends, whether through finish() after a delete, an empty
        // selection, onPause, or the user closing it. The selection therefore never outlives the
        // mode.
        actionMode = null;
        adapter.clearSelection();
    }

    @Override
    public void onPause() {
        if (actionMode != null)
            actionMode.finish();
        super.onPause();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The first menu item is shown for exactly one selected row and hidden for more; with none
        // selected its visibility is left as it was.
        if (adapter.getSelectedCount() == 1) {
            menu.getItem(0).setVisible(true);
        } else if (adapter.getSelectedCount() > 1)
            menu.getItem(0).setVisible(false);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (arguments != null)
            ((HDvp_MainActivity) getActivity()).setActionBarTitle(capitalize(arguments.get("folder_name").toString()));
        else
            ((HDvp_MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.all_videos));
        // The root view must take focus, including in touch mode, for BackKeyListener to receive
        // key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new BackKeyListener(this));

    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        public GestureListener() {
            super();
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // findChildViewUnder returns null when the tap misses every row, and onClick ignores
            // null.
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            onClick(view);

            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent event) {
            View view = recyclerView.findChildViewUnder(event.getX(), event.getY());
            // A long press starts the mode only when none is open and a row was hit. actionMode is
            // assigned before toggleSelection because that call sets the mode's title.
            if (actionMode == null && view != null) {
                actionMode = getActivity().startActionMode(VideosFragment.this);
                int position = recyclerView.getChildAdapterPosition(view);
                toggleSelection(position);
                super.onLongPress(event);
            }
        }
    }

    /**
     * Deletion runs in doInBackground. The media reload in onPostExecute runs on the main thread,
     * through the activity the view was made in, as the fragment may be detached by then.
     */
    public class DeleteTask extends AsyncTask<List<Long>, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(List<Long>... params) {
            deleteVideos(params);
            return null;
        }

        @SafeVarargs
        private final void deleteVideos(List<Long>... params) {
            // Only the first varargs entry is read; execute passes the single id list there.
            new FolderScanner(context).deleteVideos(params[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            onDeleteDone(result);
        }

        /**
         * Called only after doInBackground has returned, so loadMedia(true) runs once every
         * deletion has finished.
         */
        private void onDeleteDone(Void result) {
            ((HDvp_MainActivity) context).loadMedia(true);
        }
    }
    class BackKeyListener implements View.OnKeyListener{
        VideosFragment videosFragment;
        BackKeyListener(VideosFragment videosFragment){
            this.videosFragment=videosFragment;
        }
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // Only the key-up of back is consumed. The key-down returns false and passes on.
            if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK){
                showHomeFragment();
                // go to home page
                return true;
            }
            return false;
        }
    }
    /**
     * Replaces whatever is in flyt_show_frag with a new FolderFragment tagged home, without adding
     * to the back stack. HomeClickListener repeats these same steps.
     */
    void showHomeFragment(){
        FragmentManager manager=getActivity().getFragmentManager();
        FragmentTransaction transaction=manager.beginTransaction();
        FolderFragment folderFragment=FolderFragment.newInstance();
        transaction.replace(R.id.flyt_show_frag,folderFragment,"home").commit();
    }
    class HomeClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            FragmentManager manager=getActivity().getFragmentManager();
            FragmentTransaction transaction=manager.beginTransaction();
            FolderFragment folderFragment=FolderFragment.newInstance();
            transaction.replace(R.id.flyt_show_frag,folderFragment,"home").commit();
        }
    }

}
