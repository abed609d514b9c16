/*
 * Robolectric tests that drive the main activity's folder list, video lists, selection mode,
 * details and delete dialogs, pull-to-refresh and play path against four video files made before
 * each test. addVideos registers the files through the base class and keeps their ids. Each test
 * marks videos played through PlayedVideos before starting the activity, since that decides which
 * rows show the "new" badge, then reads rows through list and row after letting the UI settle.
 * Several tests check the activity's static folders list after a delete, so they depend on the
 * rescan that follows each delete task.
 */
package fortune.player.hdplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

public class MediaLibraryTest extends AppTestCase {

    /**
     * Ids returned by video for each file, used as keys for PlayedVideos and
     * FolderScanner.deleteVideos.
     */
    long clip;
    long a;
    long b;
    long film;

    @Before
    public void addVideos() throws Exception {
        // Arguments are path, size in bytes, duration in ms and resolution: 3725000 ms is 1 h 2
        // min 5 s, shown as 01:02:05, and 4000 ms is shown as 00:04. Film has neither duration nor
        // resolution.
        clip = video("0/clip.mp4", 1000, 90000L, "1280x720");
        a = video("0/Camera/a.mp4", 2048, 4000L, "640x480");
        b = video("0/Camera/b.mp4", 1024, 3725000L, "1920x1080");
        film = video("0/movies/Film.mkv", 10, null, null);
    }

    static RecyclerView list(HDvp_MainActivity activity, int id) {
        // Lets 100 ms of looper time pass so fragment changes and adapter binding finish before
        // the view is looked up; a list that isn't shown gives null.
        idle(100);
        return (RecyclerView) activity.findViewById(id);
    }

    static String row(RecyclerView list, int i) {
        // Only laid-out children are read, so i is a child position on screen, not an adapter
        // position.
        View row = list.getChildAt(i);
        // The badge id depends on which list the row belongs to; a visible badge appends " | new"
        // to the formatted row.
        View badge = row.findViewById(list.getId() == R.id.rv_folders ? R.id.tv_folder_new : R.id.tv_title_new);
        return list.getId() == R.id.rv_folders
                ? text(row, R.id.tv_folder_name) + " | " + text(row, R.id.tv_total_videos)
                + (badge.getVisibility() == View.VISIBLE ? " | new" : "")
                : text(row, R.id.tv_title) + " | " + text(row, R.id.tv_duration) + " | "
                + text(row, R.id.tv_resolution) + (badge.getVisibility() == View.VISIBLE ? " | new" : "");
    }

    static void click(HDvp_MainActivity activity, String text) {
        // Finds the view by its shown text, so the label must be on screen at that moment, then
        // idles so menus and dialogs update.
        findText(activity, text).performClick();
        idle(100);
    }

    @Test
    public void folderListShowsEveryFolderWithItsCountAndNewBadge() {
        grantStorage();
        // With a and b played, Camera loses its badge while the root and Movies, whose only videos
        // are unplayed, keep theirs.
        PlayedVideos.setPlayed(app, true, "" + a);
        PlayedVideos.setPlayed(app, true, "" + b);
        RecyclerView folders = list(startMain(), R.id.rv_folders);

        assertEquals(3, folders.getChildCount());
        assertEquals("Internal Storage | 1 Video | new", row(folders, 0));
        assertEquals("Camera | 2 Videos", row(folders, 1));
        assertEquals("Movies | 1 Video | new", row(folders, 2));
    }

    @Test
    public void withoutPermissionItAsksAndARefusalShowsTheSnackbarWhoseOkAsksAgain() {
        HDvp_MainActivity activity = startMain();
        // The first request object is kept so the later request can be told apart by identity,
        // since both use code 12.
        Object request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(12, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Answers the request as a refusal; the folder list is then never created and the snackbar
        // text appears instead.
        activity.onRequestPermissionsResult(12, new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle(1000);
        assertNull(activity.findViewById(R.id.rv_folders));
        assertNotNull(findText(activity, "Storage access permission is required to scan and play media files on device."));

        click(activity, "OK");
        // OK on the snackbar must issue a new permission request, again with code 12.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals(12, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void tappingAFolderListsItsVideosAndBackReturnsToTheFolders() {
        grantStorage();
        // Only a is played, so in the Camera list just b keeps its badge.
        PlayedVideos.setPlayed(app, true, "" + a);
        HDvp_MainActivity activity = startMain();
        tap(list(activity, R.id.rv_folders), 1);

        RecyclerView videos = list(activity, R.id.rv_videos);
        assertEquals("Camera", activity.getSupportActionBar().getTitle());
        assertEquals(2, videos.getChildCount());
        assertEquals("a | 00:04 | 640x480", row(videos, 0));
        assertEquals("b | 01:02:05 | 1920x1080 | new", row(videos, 1));
        ImageView thumb = (ImageView) videos.getChildAt(0).findViewById(R.id.iv_video_thumb);
        assertEquals(Color.BLACK, ((ColorDrawable) thumb.getDrawable()).getColor());

        // A full down and up pair is sent because the activity handles back when the key is
        // released.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(3, list(activity, R.id.rv_folders).getChildCount());
        assertEquals("HD Video Player", activity.getSupportActionBar().getTitle());

        // Index 2 is Movies; the toolbar's navigation button must return to the folders as back
        // does, without opening a dialog.
        tap(list(activity, R.id.rv_folders), 2);
        assertEquals("Movies", activity.getSupportActionBar().getTitle());
        clickNavigation(HDvp_MainActivity.toolbar);
        assertEquals(3, list(activity, R.id.rv_folders).getChildCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void allVideosListsEveryVideo() {
        grantStorage();
        HDvp_MainActivity activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.nav_all_videos);

        RecyclerView videos = list(activity, R.id.rv_videos);
        assertEquals("All Videos", activity.getSupportActionBar().getTitle());
        assertEquals(4, videos.getChildCount());
        String titles = "";
        for (int i = 0; i < 4; i++) {
            titles += text(videos.getChildAt(i), R.id.tv_title) + " ";
        }
        // Expected order of the four titles in the combined list.
        assertEquals("Film a b clip ", titles);

        // Going back before the delete task ends still rescans.
        longPress(videos, 0);
        click(activity, "Delete");
        // OK starts the delete of row 0, Film; back follows with no idle, so the task is still
        // running when the fragment leaves.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Pending fragment transactions are applied first, then idling lets the task finish; with
        // Movies emptied, two folders remain.
        activity.getFragmentManager().executePendingTransactions();
        idle(100);
        assertEquals(2, HDvp_MainActivity.folders.size());
    }

    @Test
    public void selectedFoldersShowDetailsAndAreDeletedWithTheirFiles() {
        grantStorage();
        HDvp_MainActivity activity = startMain();
        RecyclerView folders = list(activity, R.id.rv_folders);
        // Long press starts selection with Camera; tapping that row again deselects it and ends
        // selection mode instead of opening the folder.
        longPress(folders, 1);
        assertNotNull(findText(activity, "1 selected"));
        tap(folders, 1);
        assertNull(findText(activity, "1 selected"));
        assertEquals(3, list(activity, R.id.rv_folders).getChildCount());

        longPress(folders, 1);
        click(activity, "Details");
        View details = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Camera", text(details, R.id.folder_name));
        assertEquals(folder("0/Camera"), text(details, R.id.folder_path));
        assertEquals("2", text(details, R.id.total_videos));
        // The size is a's 2048 plus b's 1024 bytes, 3072 in all.
        assertEquals("3.0 KB", text(details, R.id.HDvpSize));
        details.findViewById(R.id.btn_ok).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Adding the root folder: 1000 + 3072 = 4072 bytes, shown as 4.0 KB.
        tap(folders, 0);
        assertNotNull(findText(activity, "2 selected"));
        click(activity, "Details");
        details = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("2", text(details, R.id.total_selected));
        assertEquals("4.0 KB", text(details, R.id.video_size));
        details.findViewById(R.id.btn_ok).performClick();

        click(activity, "Delete");
        Dialog delete = ShadowDialog.getLatestDialog();
        assertEquals("Delete folder", text(delete.getWindow().getDecorView(), R.id.title_text));
        // Cancel must leave every folder and file in place.
        delete.findViewById(R.id.btn_cancel).performClick();
        assertFalse(delete.isShowing());
        assertEquals(3, folders.getAdapter().getItemCount());
        assertTrue(new File(folder("0/clip.mp4")).exists());

        click(activity, "Delete");
        // Confirming removes the root and Camera folders with their files; Movies stays, selection
        // mode ends, and the scanner and the static folders list both see one folder.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle(100);
        assertEquals(1, folders.getAdapter().getItemCount());
        assertEquals("Movies | 1 Video | new", row(folders, 0));
        assertNull(findText(activity, "2 selected"));
        assertFalse(new File(folder("0/clip.mp4")).exists());
        assertFalse(new File(folder("0/Camera/a.mp4")).exists());
        assertTrue(new File(folder("0/movies/Film.mkv")).exists());
        assertEquals(1, new FolderScanner(app).getVideos().size());
        assertEquals(1, HDvp_MainActivity.folders.size());

        // Leaving the folder list before the delete task ends still rescans.
        longPress(folders, 0);
        // The menu click comes before any idle, so the delete is still pending when the fragment
        // is replaced; with Movies' only video gone, no folder remains.
        click(activity, "Delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(activity).clickMenuItem(R.id.nav_all_videos);
        activity.getFragmentManager().executePendingTransactions();
        idle(100);
        assertEquals(0, HDvp_MainActivity.folders.size());
    }

    @Test
    public void selectedVideosPlayShowDetailsAndAreDeleted() {
        grantStorage();
        HDvp_MainActivity activity = startMain();
        tap(list(activity, R.id.rv_folders), 1);
        RecyclerView videos = list(activity, R.id.rv_videos);

        longPress(videos, 0);
        assertNotNull(findText(activity, "1 selected"));
        // Play is offered only while exactly one video is selected.
        assertNotNull(findText(activity, "Play"));
        tap(videos, 1);
        assertNotNull(findText(activity, "2 selected"));
        assertNull(findText(activity, "Play"));
        click(activity, "Details");
        View details = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("2", text(details, R.id.total_selected));
        // a and b together: 2048 + 1024 = 3072 bytes.
        assertEquals("3.0 KB", text(details, R.id.video_size));
        details.findViewById(R.id.btn_ok).performClick();

        // Deselecting b leaves a alone, so Details opens the single-video dialog.
        tap(videos, 1);
        click(activity, "Details");
        details = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        File file = new File(folder("0/Camera/a.mp4"));
        assertEquals("a", text(details, R.id.video_title));
        assertEquals("a.mp4", text(details, R.id.video_name));
        assertEquals(file.getAbsolutePath(), text(details, R.id.video_path));
        // The date is the file's modification time cut to whole seconds, e.g. 1234567 ms becomes
        // 1234000, before formatting.
        assertEquals(FormatUtils.formatDate(file.lastModified() / 1000 * 1000), text(details, R.id.video_date_added));
        assertEquals("video/mp4", text(details, R.id.video_mime));
        assertEquals("640x480", text(details, R.id.video_resolution));
        assertEquals("00:04", text(details, R.id.video_duration));
        assertEquals("2.0 KB", text(details, R.id.video_size));
        details.findViewById(R.id.btn_ok).performClick();

        // With a selected, Play starts the player at index 0 of the Camera list.
        click(activity, "Play");
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(HDvp_VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(0, play.getBundleExtra("video_info").getInt("video_index"));

        click(activity, "Delete");
        Dialog delete = ShadowDialog.getLatestDialog();
        assertEquals("Delete video", text(delete.getWindow().getDecorView(), R.id.title_text));
        // Confirming deletes a; one video stays in the adapter and in the scanner's Camera folder.
        delete.findViewById(R.id.btn_ok).performClick();
        idle(100);
        assertEquals(1, videos.getAdapter().getItemCount());
        assertFalse(file.exists());
        assertEquals(1, new FolderScanner(app).getFolderVideos(folder("0/Camera")).size());
    }

    @Test
    public void swipingDownTheFolderListRescans() throws Exception {
        grantStorage();
        HDvp_MainActivity activity = startMain();
        // These changes happen after the activity started: a new folder with one file, and clip
        // removed from disk and from the scanner, so only a rescan shows them.
        video("0/New/n.mp4", 10, null, null);
        new File(folder("0/clip.mp4")).delete();
        new FolderScanner(app).deleteVideos(java.util.Arrays.asList(clip));

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout);
        // Every event shares one down time; moving from y=20 to y=400 in 40 px steps pulls far
        // enough to start the refresh.
        long down = SystemClock.uptimeMillis();
        touch(swipe, MotionEvent.ACTION_DOWN, 100, 20, down);
        for (int y = 40; y <= 400; y += 40) {
            touch(swipe, MotionEvent.ACTION_MOVE, 100, y, down);
        }
        touch(swipe, MotionEvent.ACTION_UP, 100, 400, down);
        assertTrue(swipe.isRefreshing());
        // The spinner reports the refresh at the end of a view animation, which only a drawn
        // frame ends; Robolectric draws none, so the registered listener is called as it would.
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // After the rescan the spinner stops; the root folder is gone, leaving three folders with
        // Camera first and New second, and Camera is badged because nothing is played in this
        // test.
        idle(100);
        assertFalse(swipe.isRefreshing());

        RecyclerView folders = list(activity, R.id.rv_folders);
        assertEquals(3, folders.getAdapter().getItemCount());
        assertEquals("Camera | 2 Videos | new", row(folders, 0));
        assertEquals("New | 1 Video | new", row(folders, 1));
    }

    @Test
    public void tappingAVideoNeedsWriteSettingsThenPlaysItAndMarksItPlayed() {
        grantStorage();
        HDvp_MainActivity activity = startMain();
        tap(list(activity, R.id.rv_folders), 1);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // With the write-settings app op refused, tapping b opens the system write-settings screen
        // with a toast instead of playing, and b stays unplayed.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        tap(list(activity, R.id.rv_videos), 1);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("Please allow this permission after access video player", ShadowToast.getTextOfLatestToast());
        assertFalse(PlayedVideos.isPlayed(app, "" + b));

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Once the op is allowed, tapping row 1 starts the player at index 1 with the whole
        // two-video Camera list and marks b played.
        tap(list(activity, R.id.rv_videos), 1);
        Intent play = shadowOf(activity).getNextStartedActivity();
        Bundle info = play.getBundleExtra("video_info");
        assertEquals(HDvp_VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, info.getInt("video_index"));
        assertEquals(2, ((List<?>) info.getSerializable("video_list")).size());
        assertTrue(PlayedVideos.isPlayed(app, "" + b));

        // After returning to the folders and reopening Camera, b's row shows no badge.
        clickNavigation(HDvp_MainActivity.toolbar);
        tap(list(activity, R.id.rv_folders), 1);
        assertEquals("b | 01:02:05 | 1920x1080", row(list(activity, R.id.rv_videos), 1));
    }
}
