package fortune.player.hdplayer;

import android.content.Context;

/**
 * Remembers which videos have been played, keyed by the media store id as a string, in the
 * "videoplayer" preferences.
 */
public class PlayedVideos {

    public static boolean isPlayed(Context c, String key) {
        return BrightnessPrefs.getPreferences(c).getBoolean("played" + key, false);
    }

    public static void setPlayed(Context c, boolean played, String key) {
        BrightnessPrefs.getPreferences(c).edit().putBoolean("played" + key, played).commit();
    }
}
