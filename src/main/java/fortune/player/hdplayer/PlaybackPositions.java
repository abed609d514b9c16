package fortune.player.hdplayer;

import android.content.Context;

/**
 * Saved playback positions, keyed by the media store id as a string, and the "use by default"
 * flag of the resume question, in the "videoplayer" preferences.
 */
public class PlaybackPositions {

    public static void savePosition(Context c, long position, String key) {
        BrightnessPrefs.getPreferences(c).edit().putLong("position" + key, position).commit();
    }

    /**
     * -1 when no position has been saved under the key.
     */
    public static long getPosition(Context c, String key) {
        return BrightnessPrefs.getPreferences(c).getLong("position" + key, -1L);
    }

    public static boolean getUseByDefault(Context c) {
        return BrightnessPrefs.getPreferences(c).getBoolean("useByDefault", false);
    }

    public static void setUseByDefault(Context c, boolean useByDefault) {
        BrightnessPrefs.getPreferences(c).edit().putBoolean("useByDefault", useByDefault).commit();
    }
}
