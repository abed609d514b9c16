package fortune.player.hdplayer;

/**
 * Pair of int limits. The code enforces no ordering between them.
 */
public class Bounds {

    public int lowerBound;
    public int upperBound;
}
