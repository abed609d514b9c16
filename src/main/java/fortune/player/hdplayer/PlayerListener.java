package fortune.player.hdplayer;

/**
 * Callbacks from PlayerGestureListener for vertical drags, horizontal swipes and single taps.
 */
public interface PlayerListener {

    public void onVerticalDrag(float value, int side);

    public void onPlayStateChanged(boolean play);

    public void onSingleTap();
}
