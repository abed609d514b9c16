package fortune.player.hdplayer;

/**
 * Callbacks from the player for seeking, play state changes and completion.
 */
public interface PlayerListener {

    public void onSeek(float value, int horizontal);

    public void onPlayStateChanged(boolean play);

    public void onCompletion();
}
