/*
 * Robolectric tests for the video player activity, run on ShadowMediaPlayer rather than a real
 * decoder. addVideos makes two Camera files, registers their durations with the shadow player and
 * reads the Camera list from FolderScanner. start builds the activity from an intent holding that
 * list and an index, then fires the surface callbacks. Most tests must call prepared before
 * playback begins, then idle the looper to move time. The tests cover the controls, the resume
 * prompt, touch gestures, aspect modes, files that fail to open, view intents from other apps and
 * the audio track dialog.
 */
package fortune.player.hdplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlayerTest extends AppTestCase {

    /**
     * a and b hold the ids video returns; videos is the Camera list in scanner order, a then b;
     * controller belongs to the most recently started activity, so tests can drive its lifecycle.
     */
    long a;
    long b;
    List<FolderInfo> videos;
    ActivityController<HDvp_VideoPlayerActivity> controller;

    @Before
    public void addVideos() throws Exception {
        // b runs 2400000 ms, 40 minutes, and is the video the resume tests use. The durations
        // given to media must match these, because the player reads durations from the shadow's
        // media info.
        a = video("Camera/a.mp4", 10, 60000L, "1280x720");
        b = video("Camera/b.mp4", 10, 2400000L, "1280x720");
        media("Camera/a.mp4", 60000);
        media("Camera/b.mp4", 2400000);
        videos = new FolderScanner(app).getFolderVideos(folder("Camera"));
    }

    /**
     * What the host knows of the file: its duration.
     */
    void media(String path, int duration) {
        // The second MediaInfo argument is the preparation delay, 0 here.
        ShadowMediaPlayer.addMediaInfo(source(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    DataSource source(String path) {
        // Shadow media info and errors are keyed by the file's URI string, so every lookup must
        // build the key the same way.
        return DataSource.toDataSource(Uri.fromFile(new File(folder(path))).toString());
    }

    /**
     * Starts the player as VideosFragment does and lets the host create its surface.
     */
    HDvp_VideoPlayerActivity start(Intent intent) {
        controller = Robolectric.buildActivity(HDvp_VideoPlayerActivity.class, intent).setup();
        HDvp_VideoPlayerActivity activity = controller.get();
        // An activity that finished during setup, for example on a file it cannot open, gets no
        // surface callbacks.
        if (!activity.isFinishing()) {
            SurfaceHolder holder = activity.videoSurface.getHolder();
            // The fake holder does not report a surface by itself, so each registered callback is
            // told the surface was created.
            for (SurfaceHolder.Callback callback : shadowOf(activity.videoSurface).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        }
        return activity;
    }

    HDvp_VideoPlayerActivity start(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("video_index", index);
        // The list is copied into an ArrayList so it can go into the bundle as a Serializable; the
        // index picks the video that plays first.
        bundle.putSerializable("video_list", new ArrayList<>(videos));
        return start(new Intent().putExtra("video_info", bundle));
    }

    /**
     * The host's prepared event for the player's current file, a 1280x720 video.
     */
    static void prepared(HDvp_VideoPlayerActivity activity) {
        // The width and height are set on the shadow before the listener runs, so sizing code
        // reads a 16:9 video.
        ReflectionHelpers.setField(shadowOf(activity.mediaPlayer), "videoWidth", 1280);
        ReflectionHelpers.setField(shadowOf(activity.mediaPlayer), "videoHeight", 720);
        shadowOf(activity.mediaPlayer).invokePreparedListener();
        idle(10);
    }

    static String label(HDvp_VideoPlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(HDvp_VideoPlayerActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles briefly so the click's UI and player changes take effect before assertions.
        idle(10);
    }

    @Test
    public void playsFromTheListWithControlsThatFollowPlayback() {
        HDvp_VideoPlayerActivity activity = start(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        prepared(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertTrue(activity.isPlaying());
        assertEquals("a", label(activity, R.id.tv_title));
        assertEquals("01:00", label(activity, R.id.tv_duration));

        // Five seconds of looper time move the shadow's position and the periodic progress update,
        // so the seek bar passes 4000 and the position label matches its formatted value.
        idle(5000);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seek_bar);
        assertTrue(seekBar.getProgress() > 4000);
        assertEquals(FormatUtils.formatDuration("" + seekBar.getProgress()), label(activity, R.id.tv_position));

        click(activity, R.id.btn_play_pause);
        assertFalse(activity.isPlaying());
        assertEquals("Play", label(activity, R.id.btn_play_pause));
        click(activity, R.id.btn_play_pause);
        assertTrue(activity.isPlaying());
        assertEquals("Pause", label(activity, R.id.btn_play_pause));

        // Calls the listener as a user drag to 30000 ms would; the seek is checked within 100 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        idle(10);
        assertEquals(30000, activity.getCurrentPosition(), 100);
        assertEquals("00:30", label(activity, R.id.tv_position));

        // Previous from the first video wraps to b and saves a's position; next wraps from b back
        // to a, so moving cycles in both directions.
        click(activity, R.id.btn_previous);
        assertEquals("b", label(activity, R.id.tv_title));
        assertEquals(30000, PlaybackPositions.getPosition(app, "" + a), 100);
        click(activity, R.id.btn_next);
        assertEquals("a", label(activity, R.id.tv_title));
        click(activity, R.id.btn_next);
        assertEquals("b", label(activity, R.id.tv_title));
        click(activity, R.id.btn_next);
        assertEquals("a", label(activity, R.id.tv_title));

        prepared(activity);
        // 61000 ms runs past a's 60000 ms end, and completion moves on to b and marks it played.
        idle(61000);
        assertEquals("b", label(activity, R.id.tv_title));
        assertTrue(PlayedVideos.isPlayed(app, "" + b));
    }

    @Test
    public void backSavesThePositionAndALongVideoAsksToResume() {
        HDvp_VideoPlayerActivity activity = start(1);
        prepared(activity);
        // No prompt on the first play, since no position has been saved for b yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        idle(60000);
        int position = activity.getCurrentPosition();
        // Back finishes the activity and stores the current position under b's id.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(position, PlaybackPositions.getPosition(app, "" + b));

        activity = start(1);
        prepared(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you wish to resume from where you stopped?", shadowOf(dialog).getMessage());
        assertFalse(activity.isPlaying());
        // The positive button resumes at the saved position.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(activity.isPlaying());
        assertEquals(position, activity.getCurrentPosition(), 100);

        activity = start(1);
        prepared(activity);
        // The negative button starts from 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertTrue(activity.isPlaying());
        assertEquals(0, activity.getCurrentPosition(), 100);

        activity = start(1);
        prepared(activity);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing "Use by default" is stored in PlaybackPositions; after the shadow's dialog
        // record is reset, a fresh start shows no prompt and plays at once.
        findText(dialog.getWindow().getDecorView(), "Use by default").performClick();
        assertTrue(PlaybackPositions.getUseByDefault(app));
        ShadowAlertDialog.reset();
        activity = start(1);
        prepared(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isPlaying());
    }

    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // One down, one move straight to the target and one up, all with the same down time; the
        // final 500 ms idle lets delayed UI changes run before assertions.
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY, down);
        idle(20);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY, down);
        idle(20);
        touch(view, MotionEvent.ACTION_UP, toX, toY, down);
        idle(500);
    }

    @Test
    public void controlsLockResizeRotateHideAndFollowDrags() {
        HDvp_VideoPlayerActivity activity = start(0);
        prepared(activity);
        View screen = activity.findViewById(R.id.video_container);
        View topBar = activity.findViewById(R.id.top_bar);

        // A tap with no movement toggles the controls: the first hides the top bar, the second
        // shows it again.
        drag(screen, 100, 300, 100, 300);
        assertEquals(View.GONE, topBar.getVisibility());
        drag(screen, 100, 300, 100, 300);
        assertEquals(View.VISIBLE, topBar.getVisibility());

        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // A left-side upward drag of a quarter of the height raises brightness by 0.25, from
        // 128/255 (about 0.502) to about 0.752, and saves it in BrightnessPrefs.
        drag(screen, 50, 600, 50, 600 - height / 4f);
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        assertEquals(128 / 255f + 0.25f, brightness, 0.01f);
        assertEquals(brightness, BrightnessPrefs.getBrightness(app), 0f);
        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A right-side downward drag of half the height lowers music volume by half the maximum,
        // rounded and floored at 0; e.g. a maximum of 15 gives 7.5, rounded to 8.
        drag(screen, 350, 300, 350, 300 + height / 2f);
        assertEquals(Math.max(0, volume - Math.round(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2f)),
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A right-to-left drag pauses and a left-to-right drag resumes.
        drag(screen, 300, 300, 100, 300);
        assertFalse(activity.isPlaying());
        drag(screen, 100, 300, 300, 300);
        assertTrue(activity.isPlaying());

        // While locked, the play button, drags, a tap and back are all ignored: playback goes on,
        // brightness is unchanged, the controls stay hidden and the activity does not finish.
        click(activity, R.id.btn_lock);
        assertEquals(View.GONE, topBar.getVisibility());
        click(activity, R.id.btn_play_pause);
        drag(screen, 300, 300, 100, 300);
        drag(screen, 50, 600, 50, 100);
        drag(screen, 100, 300, 100, 300);
        activity.onBackPressed();
        assertTrue(activity.isPlaying());
        assertEquals(brightness, BrightnessPrefs.getBrightness(app), 0f);
        assertEquals(View.GONE, topBar.getVisibility());
        assertFalse(activity.isFinishing());
        click(activity, R.id.btn_lock);
        idle(500);
        assertEquals(View.VISIBLE, topBar.getVisibility());

        View surface = activity.findViewById(R.id.videoSurface);
        // Each press steps through Stretch, 100% and Fit Screen; Fit Screen keeps the 411 px width
        // and scales the height to 411 * 720 / 1280 = 231.2, kept as 231.
        click(activity, R.id.btn_aspect);
        assertEquals("Stretch", label(activity, R.id.btn_aspect));
        assertEquals(411, surface.getLayoutParams().width);
        assertEquals(891, surface.getLayoutParams().height);
        click(activity, R.id.btn_aspect);
        assertEquals("100%", label(activity, R.id.btn_aspect));
        assertEquals(274, surface.getLayoutParams().width);
        click(activity, R.id.btn_aspect);
        assertEquals("Fit Screen", label(activity, R.id.btn_aspect));
        assertEquals(411, surface.getLayoutParams().width);
        assertEquals(231, surface.getLayoutParams().height);

        // Each press switches the requested orientation between landscape and portrait.
        click(activity, R.id.btn_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        click(activity, R.id.btn_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        HDvp_VideoPlayerActivity next = start(1);
        // A new player instance starts with the brightness saved earlier.
        assertEquals(brightness, next.getWindow().getAttributes().screenBrightness, 0f);

        // A landscape display wider than the video: Fit Screen fills the height, keeping 16:9.
        RuntimeEnvironment.setQualifiers("w1400dp-h600dp");
        activity = start(0);
        prepared(activity);
        // Three presses return to Fit Screen; the height fills the 600 px display and the width is
        // 600 * 1280 / 720 = 1066.7, kept as 1066.
        for (int i = 0; i < 3; i++) {
            click(activity, R.id.btn_aspect);
        }
        surface = activity.findViewById(R.id.videoSurface);
        assertEquals(600, surface.getLayoutParams().height);
        assertEquals(1066, surface.getLayoutParams().width);
    }

    @Test
    public void aFileThePlayerCannotOpenClosesWithAToastAndAnEmptyPathAtOnce() {
        // An IOException registered for a's source makes opening it fail, so the activity shows a
        // toast and finishes before any prepare.
        ShadowMediaPlayer.addException(source("Camera/a.mp4"), new IOException("unsupported"));
        HDvp_VideoPlayerActivity activity = start(0);
        assertEquals("Can't play this video", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        MediaPlayer player = activity.mediaPlayer;
        // Running the rest of the lifecycle must release the player, leaving its shadow in END.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        ShadowToast.reset();
        // An empty path finishes the activity without any toast.
        videos.get(1).setPath("");
        activity = start(1);
        assertTrue(activity.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void anotherAppsViewIntentPlaysTheVideo() {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(folder("Camera/a.mp4"))), "video/mp4");
        // The manifest must route a video/mp4 view intent to the player.
        assertEquals(HDvp_VideoPlayerActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        HDvp_VideoPlayerActivity activity = start(view.setClass(app, HDvp_VideoPlayerActivity.class));
        // Started without a list, the player plays just the given file, with the 60000 ms duration
        // taken from the registered media info.
        prepared(activity);
        assertTrue(activity.isPlaying());
        assertEquals(60000, activity.getDuration());
        // With no list to move through, next, previous and the end keep this video.
        click(activity, R.id.btn_next);
        click(activity, R.id.btn_previous);
        // After 61000 ms the single video has ended; playback stops and the duration is unchanged.
        idle(61000);
        assertFalse(activity.isPlaying());
        assertEquals(60000, activity.getDuration());
    }

    @Test
    public void theAudioTrackDialogListsTheTracksTheHostReports() {
        HDvp_VideoPlayerActivity activity = start(0);
        prepared(activity);
        // The track button stays hidden here; the dialog still opens with an empty list, pauses
        // playback while shown, and cancelling it resumes playback.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_audio_track).getVisibility());
        activity.showAudioTrackDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select audio track", shadowOf(dialog).getTitle());
        assertEquals(0, dialog.getListView().getCount());
        assertFalse(activity.isPlaying());
        dialog.cancel();
        idle(10);
        assertTrue(activity.isPlaying());
    }
}
