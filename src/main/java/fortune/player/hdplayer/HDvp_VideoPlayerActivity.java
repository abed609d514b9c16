/*
 * Full-screen player for one entry of a FolderInfo list passed in the "video_info" bundle, or for
 * the intent's data URI when there is no bundle. Playback waits for the surface: startPlayback
 * replaces the MediaPlayer and builds or resets VideoControls, and onPrepared starts the video,
 * picks the orientation, may offer to resume and counts audio tracks. The activity is also the
 * controls' PlayerControl, so they drive it through seek, pause, start and the like. Back, next
 * and previous save the position under the entry's id, and completion moves to the next entry,
 * wrapping after the last one.
 */
package fortune.player.hdplayer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HDvp_VideoPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback, VideoControls.PlayerControl{

    /**
     * Set in onCreate, so it holds the most recently created player activity, and cleared when
     * that one is destroyed.
     */
    public static HDvp_VideoPlayerActivity instance;

    /**
     * Null whenever no player is held: before the first surface, after releasePlayer and after
     * back. The PlayerControl methods that use it check for null first and return 0 or false where
     * a value is due.
     */
    MediaPlayer mediaPlayer;
    HDvp_ResizeSurfaceView videoSurface;
    /**
     * Built once on first playback and reset for later videos. It is set to null on back, and
     * surfaceDestroyed reads null as the sign to release the player instead of pausing it.
     */
    VideoControls controls;
    private View loadingView;
    private View videoContainer;
    private Uri videoUri;
    private String videoPath;
    private String videoTitle;
    private int videoWidth;
    private int videoHeight;
    /**
     * Last mode set through setAspectMode, applied again on configuration changes.
     * onVideoSizeChanged ignores it and always uses "Fit Screen".
     */
    private String aspectMode="Fit Screen";
    /**
     * Set by onCompletion and cleared by onPrepared and start. isCompleted reports it.
     */
    private boolean playbackEnded;
    private int currentIndex;
    /**
     * Stays empty when the intent carries no bundle, so playNext and playPrevious then load
     * nothing.
     */
    private List<FolderInfo> videoList= new ArrayList<FolderInfo>();

    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which is why the title is removed
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);
        instance = this;

        Bundle bundle = this.getIntent().getBundleExtra("video_info");
        if (bundle!=null) {

            videoList = (List<FolderInfo>) bundle.getSerializable("video_list");
            currentIndex=bundle.getInt("video_index");
            videoPath = videoList.get(currentIndex).getPath();
            videoTitle = videoList.get(currentIndex).getTitle();
            // An entry with no path closes the activity. finish does not stop this method, so the
            // views below are still looked up.
            if (videoPath==null || videoPath.isEmpty()){
                finish();
            } else {
                // MediaUris.fromFile gives the Uri that startPlayback later passes to
                // setDataSource.
                videoUri = MediaUris.fromFile(this, new File(videoPath));

            }
        } else {
            videoUri = getIntent().getData();
        }
        videoSurface = (HDvp_ResizeSurfaceView)findViewById(R.id.videoSurface);
        videoContainer = findViewById(R.id.video_container);
        loadingView = findViewById(R.id.loading);

        // Playback starts in surfaceCreated, not here, because the player needs the surface holder
        // to draw on.
        videoSurface.getHolder().addCallback(this);
        videoContainer.setOnClickListener(new ControlsTapListener(this));
    }

    /**
     * Filled by showAudioTrackDialog. An item's position in the list matches the dialog row, and
     * its trackIndex is the index in getTrackInfo that selectTrack needs.
     */
    ArrayList<TrackItem> trackItems = new ArrayList<TrackItem>();
    AlertDialog trackDialog;

    @Override
    public boolean onTouchEvent (MotionEvent event) {
        return false;
    }

    /**
     * Handles a source that fails to open or prepare: it logs the error, shows a toast and closes
     * the player.
     */
    private void handleMediaOpenException(Throwable t) {
        t.printStackTrace();
        mediaPlayer.setDisplay(videoSurface.getHolder());
        Toast.makeText(this, "Can't play this video", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Order matters here. The old player is released before the new one is made, the screen is
     * kept on, the controls are built on first use or reset later, and the loading view stays
     * visible until onPrepared hides it.
     */
    private void startPlayback(){
        releasePlayer();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener(this);
        if (controls==null) {
            controls = new VideoControls.VideoControlsBuilder(this, this)
                    .withTitle(videoTitle)
                    .withSurface(videoSurface)
                    .enableVolumeGesture(true)
                    .enableBrightnessGesture(true)
                    .build((FrameLayout)findViewById(R.id.videoSurfaceContainer));
        } else {
            controls.reset();
        }
        loadingView.setVisibility(View.VISIBLE);
        try {
            mediaPlayer.setDataSource(this, videoUri);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(this);
        } catch (Throwable t) {
            handleMediaOpenException(t);
        }
        // The display is attached after prepare, so frames render into the SurfaceView's holder.
        mediaPlayer.setDisplay(videoSurface.getHolder());
    }

    @Override
    public void closePlayer() {
        releasePlayer();
        this.finish();
    }

    @Override
    public void seek(int msec) {
        if (mediaPlayer!=null) {
            mediaPlayer.seekTo(msec);
        }
    }
    /**
     * onPrepared pauses through togglePlayPause before calling this. RESUME hands the stored
     * position to controls.resumeFrom, while START OVER and cancel call togglePlayPause again with
     * no seek. Ticking the box saves use-by-default at once, and onPrepared reads that flag to
     * skip this dialog.
     */
    public void showResumeDialog(final long resumePosition) {

        final CheckBox defaultCheckBox = new CheckBox(this);
        defaultCheckBox.setText("Use by default");
        defaultCheckBox.setTextColor(0xffffffff);
        // Both states get the same grey, so the box tint does not change when it is checked.
        final int[][] states = new int[][] {
                new int[] {-android.R.attr.state_checked }, // unchecked
                new int[] {android.R.attr.state_checked } , // checked
        };

        final int[] colors = new int[] {
                Color.parseColor("#cccccc"),
                Color.parseColor("#cccccc")
        };

        CompoundButtonCompat.setButtonTintList(defaultCheckBox,new ColorStateList(states, colors));

        defaultCheckBox.setOnCheckedChangeListener(new DefaultToggleListener(this));

        LinearLayout layout=new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        param.weight = 1.0f;
        param.gravity = Gravity.START;
        defaultCheckBox.setLayoutParams(param);
        // setPadding takes pixels, not dp, so the inset varies with screen density.
        layout.setPadding(55,10,10,10);
        layout.addView(defaultCheckBox);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setView(layout);
        builder.setTitle(videoList.get(currentIndex).getTitle());
        builder.setMessage("Do you wish to resume from where you stopped?");
        builder.setPositiveButton("RESUME", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int value) {
                controls.resumeFrom(resumePosition);
            }
        });
        builder.setNegativeButton("START OVER", new StartOverListener(this));
        builder.setOnCancelListener(new StopOnCancelListener(this));
        builder.show();
    }

    @Override
    public void setAspectMode(String aspectMode){
        this.aspectMode = aspectMode;
        videoSurface.applyLayout(PlayerGestureListener.getScreenWidth(this),
                PlayerGestureListener.getScreenHeight(this),
                this.videoWidth,
                this.videoHeight,this.aspectMode );
    }

    /**
     * Does nothing when no player is held. Otherwise it resets, releases and nulls the player, so
     * later null checks treat playback as stopped.
     */
    private void releasePlayer(){
        if (mediaPlayer!=null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onBackPressed() {

        // Back does nothing while the controls are locked or not yet built.
        if (controls!=null && !controls.isLocked()) {

            if(videoList!=null && currentIndex>=0 && currentIndex< videoList.size()){
                // Positions are keyed by the entry's media store id as a string, not by
                // path.
                PlaybackPositions.savePosition(HDvp_VideoPlayerActivity.this, mediaPlayer.getCurrentPosition(), videoList.get(currentIndex).getId()+"");
            }

            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            // Nulling controls before super.onBackPressed makes the coming surfaceDestroyed take
            // the release branch.
            controls = null;
            super.onBackPressed();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (mediaPlayer==null){
            startPlayback();
        } else {
            mediaPlayer.setDisplay(videoSurface.getHolder());
            mediaPlayer.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) { }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (controls==null){
            releasePlayer();
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        loadingView.setVisibility(View.GONE);
        videoSurface.setVisibility(View.VISIBLE);
        playbackEnded = false;
        videoHeight = player.getVideoHeight();
        videoWidth = player.getVideoWidth();
        if (videoWidth > videoHeight) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mediaPlayer.start();
        controls.onPlaybackStarted();
        mediaPlayer.setOnCompletionListener(this);
        boolean anyVideosFound = videoList!=null & videoList.size()>0;
        if (anyVideosFound) {
            long resumePosition =  PlaybackPositions.getPosition(this,videoList.get(currentIndex).getId()+"");
            // The dialog needs four things: a stored position other than -1 and 0, a duration of
            // at least 1,800,000 ms (30 minutes), and use-by-default unset. The pause before it
            // keeps the video still while the user decides.
            if (resumePosition != -1L &&resumePosition != 0L && mediaPlayer.getDuration() >= 1800000 && !PlaybackPositions.getUseByDefault(this)) {
                controls.togglePlayPause();
                showResumeDialog(resumePosition);
            }
        }

        // Counts only audio entries from getTrackInfo. For example, one video, two audio and one
        // subtitle track give 2.
        int audioTrackCount = 0;
        MediaPlayer.TrackInfo[] trackInfos = mediaPlayer.getTrackInfo();
        for (MediaPlayer.TrackInfo trackInfo : trackInfos) {
            if (trackInfo.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                audioTrackCount++;
            }
        }
        controls.setAudioTrackCount(audioTrackCount);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Skipped until onPrepared has stored a nonzero width and height. It fits the video to the
        // container's size and then updates the zoom limits from the player's current dimensions.
        if (videoHeight>0 && videoWidth>0) {
            videoSurface.applyLayout(videoContainer.getWidth(),
                    videoContainer.getHeight(),
                    mediaPlayer.getVideoWidth(),
                    mediaPlayer.getVideoHeight(), "Fit Screen");
            videoSurface.updateZoomLimits(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the chosen aspect mode again against the new screen size, once a video size is
        // known.
        if (videoWidth>0 && videoHeight>0) {
            videoSurface.applyLayout(PlayerGestureListener.getScreenWidth(this),
                    PlayerGestureListener.getScreenHeight(this),
                    this.videoWidth,
                    this.videoHeight,this.aspectMode);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer!=null && mediaPlayer.isPlaying()){
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 20, and older devices use isScreenOn. Playback goes on
        // through a pause while the screen stays on, and it is paused only when the screen has
        // gone off.
        boolean isScreenOn = Build.VERSION.SDK_INT >= 20 ? pm.isInteractive() : pm.isScreenOn();
        if (!isScreenOn) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        // Clears instance only if it still points here, so a newer player activity's reference
        // survives this one's destruction.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Request code 101 is also matched in onActivityResult. On denial, the dialog's Allow
        // button asks for phone-state permission again, but only if it is still missing.
        switch (requestCode) {
            case 101: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Permisssion Denied");
                    builder.setMessage("We need 'Phone' permission for automatically video play and pause when you make phone calls. If you deny this then the video is never paused during calls.").setCancelable(false).setPositiveButton("Allow", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (ContextCompat.checkSelfPermission(HDvp_VideoPlayerActivity.this,
                                    Manifest.permission.READ_PHONE_STATE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                // Permission is not granted
                                ActivityCompat.requestPermissions(HDvp_VideoPlayerActivity.this,
                                        new String[]{Manifest.permission.READ_PHONE_STATE},
                                        101);
                            }
                        }
                    }
                    ).setNegativeButton("Cancel", new DismissListener(this));
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Empty hook, reached from a granted request with code 101 or an OK result for code 101.
     */
    void onPermissionGranted(){

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is dropped before the request code is checked.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode){
            case 101:
                onPermissionGranted();
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer!=null && mediaPlayer.isPlaying()){
            mediaPlayer.pause();
        }
    }

    @Override
    public int getDuration() {
        if (mediaPlayer!=null){
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {

        if (mediaPlayer!=null){
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void start() {
        if (mediaPlayer!=null){
            mediaPlayer.start();
            playbackEnded = false;
        }
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer!=null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean isCompleted() {
        return playbackEnded;
    }

    @Override
    public void toggleOrientation() {
        // Compares against the requested orientation, not the actual one. onPrepared requests
        // SENSOR_LANDSCAPE, which does not equal LANDSCAPE, so the first toggle after a landscape
        // video requests LANDSCAPE.
        this.setRequestedOrientation(isLandscape()? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public boolean isLandscape(){
        return (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Saves the current position, then loads the next entry. After the last entry it sets the
     * index to -1 and recurses once, which skips the save and loads entry 0. Example: with 3
     * entries at index 2, the index goes to -1 and then to 0.
     */
    public void playNext() {

        if(videoList!=null && currentIndex>=0 && currentIndex< videoList.size()){
            PlaybackPositions.savePosition(HDvp_VideoPlayerActivity.this, mediaPlayer.getCurrentPosition(), videoList.get(currentIndex).getId()+"");
        }

        if (currentIndex+1 < videoList.size()) {
            currentIndex++;
            loadCurrentVideo();
        }else if (!videoList.isEmpty()){
            currentIndex=-1;
            playNext();
        }
    }

    public void playPrevious() {

        if(videoList!=null && currentIndex>=0 && currentIndex< videoList.size()){
            PlaybackPositions.savePosition(HDvp_VideoPlayerActivity.this, mediaPlayer.getCurrentPosition(), videoList.get(currentIndex).getId()+"");
        }

        // Steps back one and wraps from 0 to the last entry. With 3 entries, index 0 becomes 3 - 1
        // = 2 and index 2 becomes 1. With an empty list the result is -1, so nothing loads.
        currentIndex = ((currentIndex-1>=0)?currentIndex:videoList.size()) - 1;
        if (currentIndex >= 0) {
            loadCurrentVideo();
        }
    }

    /**
     * Marks the entry as played under its id, refreshes the path, title and Uri, and retitles the
     * existing controls before restarting playback. It therefore needs the controls already built.
     */
    private void loadCurrentVideo() {
        PlayedVideos.setPlayed(this, Boolean.TRUE,videoList.get(currentIndex).getId()+"");
        videoPath = videoList.get(currentIndex).getPath();
        videoTitle = videoList.get(currentIndex).getTitle();
        videoUri = MediaUris.fromFile(this,new File(videoPath));

        controls.setVideoTitle(videoTitle);

        startPlayback();

    }

    public void showAudioTrackDialog() {

        // getSelectedTrack exists only from API 21, so older devices assume track index 1 is
        // selected.
        int audioTrackIndex = Build.VERSION.SDK_INT >= 21 ?
                mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO):1;
        trackItems.clear();
        if (mediaPlayer!=null && mediaPlayer.isPlaying()){
            controls.togglePlayPause();
        }

        MediaPlayer.TrackInfo[] trackInfos = mediaPlayer.getTrackInfo();
        int idx = 0;
        int selectedIndex = -1;
        // Only audio tracks become rows. Labels count from 1, and each row keeps its index in the
        // full track array. Example: tracks [video, audio, audio] give "Track 1" with index 1 and
        // "Track 2" with index 2, and a selected index of 2 checks row 1.
        for (int i=0;i<trackInfos.length;i++){
            if (trackInfos[i].getTrackType()==MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO){
                MediaPlayer.TrackInfo trackInfo = trackInfos[i];
                if (audioTrackIndex==i){
                    selectedIndex = idx;
                }
                idx++;
                TrackItem item = new TrackItem(this);
                item.setTrackIndex(i);
                item.setLabel("Track "+idx);
                trackItems.add(item);

            }
        }
        CharSequence[] items = new CharSequence[trackItems.size()];


        for (int i=0;i<trackItems.size();i++){
            items[i] = trackItems.get(i).getLabel();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setTitle("Select audio track");
        builder.setSingleChoiceItems(items, selectedIndex, new TrackSelectListener(this));
        builder.setOnCancelListener(new StopIfPausedCancelListener(this));
        trackDialog = builder.create();
        trackDialog.show();
    }

    /**
     * One dialog row: the label shown and the index in getTrackInfo, which stays -1 until set.
     */
    class TrackItem {

        final HDvp_VideoPlayerActivity activity;
        int trackIndex = -1;
        String label = "";

        TrackItem(HDvp_VideoPlayerActivity activity) {
            this.activity = activity;
        }
        public int getTrackIndex() {
            return trackIndex;
        }

        public void setTrackIndex(int trackIndex) {
            this.trackIndex = trackIndex;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    class ControlsTapListener implements View.OnClickListener {

        final HDvp_VideoPlayerActivity activity;

        ControlsTapListener(HDvp_VideoPlayerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.controls.toggleVisibility();
        }
    }

    class DefaultToggleListener implements CompoundButton.OnCheckedChangeListener {

        final HDvp_VideoPlayerActivity activity;

        DefaultToggleListener(HDvp_VideoPlayerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // Saved on every change of the box, even if the dialog is later cancelled.
            PlaybackPositions.setUseByDefault(activity, isChecked);
        }
    }

    class StartOverListener implements DialogInterface.OnClickListener {

        final HDvp_VideoPlayerActivity activity;

        StartOverListener(HDvp_VideoPlayerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Undoes the pause made in onPrepared without seeking, so playback goes on from where
            // it is.
            activity.controls.togglePlayPause();
        }
    }
    class StopOnCancelListener implements DialogInterface.OnCancelListener {

        final HDvp_VideoPlayerActivity activity;

        StopOnCancelListener(HDvp_VideoPlayerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            activity.controls.togglePlayPause();
        }
    }

    class TrackSelectListener implements DialogInterface.OnClickListener {

        final HDvp_VideoPlayerActivity activity;

        TrackSelectListener(HDvp_VideoPlayerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the tapped row. trackItems maps it back to the track's index in
            // getTrackInfo before resuming and closing the dialog.
            activity.mediaPlayer.selectTrack(activity.trackItems.get(which).getTrackIndex());
            activity.controls.resumePlayback();
            activity.trackDialog.dismiss();
        }

    }

    class StopIfPausedCancelListener implements DialogInterface.OnCancelListener {

        final HDvp_VideoPlayerActivity activity;

        StopIfPausedCancelListener(HDvp_VideoPlayerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Resumes only if the player is paused, which is the state showAudioTrackDialog leaves
            // it in when it was playing.
            if (activity.mediaPlayer!=null && !activity.mediaPlayer.isPlaying()){
                activity.controls.togglePlayPause();
            }

        }
    }

    class DismissListener implements DialogInterface.OnClickListener {

        final HDvp_VideoPlayerActivity activity;

        DismissListener(HDvp_VideoPlayerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dlg, int whichButton) {
            dlg.dismiss();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        playbackEnded = true;
        controls.reset();
        playNext();
    }
}
