/*
 * Inflates the player overlay into the given container and ties its buttons, seek bar and surface
 * touches to a PlayerControl. A touch listener on the surface records brightness and volume on
 * each finger down. It feeds every event to a GestureDetector running PlayerGestureListener, which
 * calls back onVerticalDrag and onSingleTap; drags are applied relative to the recorded levels. A
 * handler runnable moves the seek bar each second once onPlaybackStarted has run, and reset stops
 * it. The locked flag is checked first by drags, play-state changes, clicks and visibility
 * toggles. Previous, next and audio track go through the static HDvp_VideoPlayerActivity.instance
 * rather than the PlayerControl.
 */
package fortune.player.hdplayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Player controls built into the video's container: title and close on top, the seek bar and the
 * playback buttons below, and the brightness and volume levels that the drags on the video set.
 */
public class VideoControls implements PlayerListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * What the controls drive. HDvp_VideoPlayerActivity implements it.
     */
    public interface PlayerControl {
        void closePlayer();

        void seek(int msec);

        void setAspectMode(String aspectMode);

        void pause();

        int getDuration();

        int getCurrentPosition();

        void start();

        boolean isPlaying();

        int getBufferPercentage();

        boolean isCompleted();

        void toggleOrientation();
    }

    /**
     * Collects the options the constructor reads once. withSurface must be called before build,
     * because the constructor installs its touch listener on the surface.
     */
    public static class VideoControlsBuilder {

        final Activity activity;
        final PlayerControl player;
        String title;
        SurfaceView surface;
        /**
         * Both gesture switches default to false, so drags do nothing unless they are enabled.
         */
        boolean volumeGesture;
        boolean brightnessGesture;

        public VideoControlsBuilder(Activity activity, PlayerControl player) {
            this.activity = activity;
            this.player = player;
        }

        public VideoControlsBuilder withTitle(String title) {
            this.title = title;
            return this;
        }

        public VideoControlsBuilder withSurface(SurfaceView surface) {
            this.surface = surface;
            return this;
        }

        public VideoControlsBuilder enableVolumeGesture(boolean enable) {
            volumeGesture = enable;
            return this;
        }

        public VideoControlsBuilder enableBrightnessGesture(boolean enable) {
            brightnessGesture = enable;
            return this;
        }

        public VideoControls build(FrameLayout container) {
            return new VideoControls(this, container);
        }
    }

    /**
     * HDvp_ResizeSurfaceView compares the mode by reference, so only these literals are handed on.
     */
    private static final String[] ASPECT_MODES = {"Fit Screen", "Stretch", "100%"};

    private final Activity activity;
    private final PlayerControl player;
    private final boolean volumeGesture;
    private final boolean brightnessGesture;
    private final AudioManager audioManager;
    /**
     * Created on the constructing thread, so the progress runnable runs on that thread's looper.
     */
    private final Handler handler = new Handler();
    private final View topBar;
    private final View bottomBar;
    private final TextView titleView;
    private final TextView positionView;
    private final TextView durationView;
    private final SeekBar seekBar;
    private final Button playPauseButton;
    private final Button lockButton;
    private final Button aspectButton;
    private final Button audioTrackButton;
    private final HDvp_VerticalProgressBar brightnessBar;
    private final HDvp_VerticalProgressBar volumeBar;
    private boolean locked;
    /**
     * Starts true, so the first tap hides the bars.
     */
    private boolean visible = true;
    /**
     * Index into ASPECT_MODES, starting at 0. The button text is set only on the first press.
     */
    private int aspectIndex;
    /**
     * The levels when the finger went down. PlayerGestureListener measures a drag from its first
     * touch, so each step is added to these.
     */
    private float startBrightness;
    private int startVolume;

    /**
     * Reschedules itself every second until the activity is finishing. Progress is in
     * milliseconds, matching the seek bar max that onPlaybackStarted sets from getDuration.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int position = player.getCurrentPosition();
            seekBar.setProgress(position);
            positionView.setText(FormatUtils.formatDuration("" + position));
            if (!activity.isFinishing()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    VideoControls(VideoControlsBuilder builder, FrameLayout container) {
        activity = builder.activity;
        player = builder.player;
        volumeGesture = builder.volumeGesture;
        brightnessGesture = builder.brightnessGesture;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        // Inflated without attaching and then added, so the layout params come from the container
        // and the view is added once.
        View root = LayoutInflater.from(activity).inflate(R.layout.video_controls, container, false);
        container.addView(root);
        topBar = root.findViewById(R.id.top_bar);
        bottomBar = root.findViewById(R.id.bottom_bar);
        titleView = (TextView) root.findViewById(R.id.tv_title);
        positionView = (TextView) root.findViewById(R.id.tv_position);
        durationView = (TextView) root.findViewById(R.id.tv_duration);
        seekBar = (SeekBar) root.findViewById(R.id.seek_bar);
        playPauseButton = (Button) root.findViewById(R.id.btn_play_pause);
        lockButton = (Button) root.findViewById(R.id.btn_lock);
        aspectButton = (Button) root.findViewById(R.id.btn_aspect);
        audioTrackButton = (Button) root.findViewById(R.id.btn_audio_track);
        brightnessBar = (HDvp_VerticalProgressBar) root.findViewById(R.id.pb_brightness);
        volumeBar = (HDvp_VerticalProgressBar) root.findViewById(R.id.pb_volume);
        int[] buttons = {R.id.btn_close, R.id.btn_play_pause, R.id.btn_previous, R.id.btn_next,
                R.id.btn_lock, R.id.btn_aspect, R.id.btn_rotate, R.id.btn_audio_track};
        for (int id : buttons) {
            root.findViewById(id).setOnClickListener(this);
        }
        seekBar.setOnSeekBarChangeListener(this);
        titleView.setText(builder.title);

        float brightness = BrightnessPrefs.getBrightness(activity);
        // A stored 101 is what BrightnessPrefs returns after its preferences are cleared; in that
        // case the window keeps the system level, and any other stored value is applied.
        if (brightness != 101f) {
            setBrightness(brightness);
        }

        final GestureDetector detector = new GestureDetector(activity,
                new PlayerGestureListener(activity, this));
        builder.surface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch sequence starts from the current levels, so a second drag continues
                // from where the first one left off.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startBrightness = getBrightness();
                    startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Lifting the finger hides both level bars, whichever one was shown.
                    brightnessBar.setVisibility(View.GONE);
                    volumeBar.setVisibility(View.GONE);
                }
                // The detector sees every event, including the down and up handled above.
                detector.onTouchEvent(event);
                // Consumed here, so a tap on the video toggles the controls only once.
                return true;
            }
        });
    }

    /**
     * A negative window value means no override. In that case the system setting, 0 to 255 or 128
     * if it is absent, is scaled to 0..1; for example, 128 gives about 0.502.
     */
    private float getBrightness() {
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        if (brightness >= 0) {
            return brightness;
        }
        return Settings.System.getInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 128) / 255f;
    }

    /**
     * Changes only this window's brightness; the system setting is left as it is.
     */
    private void setBrightness(float brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness;
        activity.getWindow().setAttributes(params);
    }

    private void showLevel(HDvp_VerticalProgressBar bar, float level) {
        bar.setVisibility(View.VISIBLE);
        // Scales a 0..1 level to the bar's max; for example, 0.7 on a max of 100 gives 70.
        bar.setProgress((int) (level * bar.getMax()));
    }

    private void updatePlayPause() {
        // The label follows isPlaying at the moment of the call, so it must run after start or
        // pause.
        playPauseButton.setText(player.isPlaying() ? "Pause" : "Play");
    }

    private void fade(final View view, final boolean show) {
        // The view is made visible before fading in so the animation can be seen. On fade-out it
        // becomes GONE only when the 300 ms animation ends, after which it takes no space or
        // touches.
        if (show) {
            view.setVisibility(View.VISIBLE);
        }
        ViewAnimator.wrap(view).animate().setAlpha(show ? 1f : 0f).setDuration(300)
                .setOnEndListener(new ViewAnimator.AnimatorCallbacks.EndListener() {
                    @Override
                    public void onEnd() {
                        if (!show) {
                            view.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Left-half drags (1) set the brightness, right-half drags (2) the volume.
     */
    @Override
    public void onVerticalDrag(float value, int side) {
        if (locked) {
            return;
        }
        if (side == 1 && brightnessGesture) {
            // Example: a start of 0.4 and a drag value of 0.3 give 0.7. The result is clamped to
            // 0.01..1 and saved, so the next player's constructor applies it.
            float brightness = Math.min(1f, Math.max(0.01f, startBrightness + value));
            setBrightness(brightness);
            BrightnessPrefs.setBrightness(activity, brightness);
            showLevel(brightnessBar, brightness);
        } else if (side == 2 && volumeGesture) {
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The drag value is scaled by the max. With a max of 15, a start of 5 and a value of
            // 0.2, round(3) gives 8, clamped to 0..15. Flags 0 change the volume without showing
            // the system volume panel.
            int volume = Math.min(max, Math.max(0, startVolume + Math.round(value * max)));
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            // The bar then shows the fraction 8/15 of its max.
            showLevel(volumeBar, (float) volume / max);
        }
    }

    @Override
    public void onPlayStateChanged(boolean play) {
        if (locked) {
            return;
        }
        // Unlike togglePlayPause, this listener passes the wanted state rather than flipping the
        // current one.
        if (play) {
            player.start();
        } else {
            player.pause();
        }
        updatePlayPause();
    }

    /**
     * PlayerGestureListener reports a single tap here.
     */
    @Override
    public void onSingleTap() {
        toggleVisibility();
    }

    /**
     * While locked only the lock button shows and nothing else answers.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Handled before the locked check, so the lock button keeps working while locked. Locking
        // hides both bars and unlocking shows them; the lock button itself stays visible.
        if (id == R.id.btn_lock) {
            locked = !locked;
            lockButton.setText(locked ? "Unlock" : "Lock");
            visible = !locked;
            fade(topBar, visible);
            fade(bottomBar, visible);
        } else if (locked) {
            return;
        } else if (id == R.id.btn_close) {
            player.closePlayer();
        } else if (id == R.id.btn_play_pause) {
            togglePlayPause();
        } else if (id == R.id.btn_previous) {
            HDvp_VideoPlayerActivity.instance.playPrevious();
        } else if (id == R.id.btn_next) {
            HDvp_VideoPlayerActivity.instance.playNext();
        } else if (id == R.id.btn_aspect) {
            // Cycles 0, 1, 2, 0: from Fit Screen a press gives Stretch, then 100%, then Fit Screen
            // again.
            aspectIndex = (aspectIndex + 1) % ASPECT_MODES.length;
            aspectButton.setText(ASPECT_MODES[aspectIndex]);
            player.setAspectMode(ASPECT_MODES[aspectIndex]);
        } else if (id == R.id.btn_rotate) {
            player.toggleOrientation();
        } else if (id == R.id.btn_audio_track) {
            HDvp_VideoPlayerActivity.instance.showAudioTrackDialog();
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user drags seek. The updater's own setProgress calls report fromUser false, so they
        // cause no seek.
        if (fromUser) {
            player.seek(progress);
            positionView.setText(FormatUtils.formatDuration("" + progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Stops following the old video before another one is loaded.
     */
    public void reset() {
        // Clears the update chain; onPlaybackStarted posts it again for the next video.
        handler.removeCallbacks(progressUpdater);
        seekBar.setProgress(0);
        positionView.setText(FormatUtils.formatDuration("0"));
    }

    public void onPlaybackStarted() {
        seekBar.setMax(player.getDuration());
        durationView.setText(FormatUtils.formatDuration("" + player.getDuration()));
        updatePlayPause();
        // Removed before posting, so repeated starts never run two update chains at once.
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    public void togglePlayPause() {
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        updatePlayPause();
    }

    public void resumeFrom(long position) {
        // The position in milliseconds is narrowed to int for seek.
        player.seek((int) position);
        player.start();
        updatePlayPause();
    }

    public void resumePlayback() {
        // Starts playback only when it is not already playing, and refreshes the label either way.
        if (!player.isPlaying()) {
            player.start();
        }
        updatePlayPause();
    }

    public void setAudioTrackCount(int count) {
        // The button shows only when there is more than one track to choose from; a count of 0 or
        // 1 hides it.
        audioTrackButton.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
    }

    public void setVideoTitle(String title) {
        titleView.setText(title);
    }

    public void toggleVisibility() {
        // While locked a tap changes nothing. Otherwise both bars and the lock button fade
        // together.
        if (locked) {
            return;
        }
        visible = !visible;
        fade(topBar, visible);
        fade(bottomBar, visible);
        fade(lockButton, visible);
    }
}
