package fortune.player.hdplayer;

/**
 * A height and a width in pixels.
 */
public class Bounds {

    public int height;
    public int width;
}
