/*
 * Keeps one brightness float in the private "videoplayer" preferences file, under the key
 * "brightness11", and reads back 101 when nothing is saved yet. setBrightness uses commit, so the
 * write is finished before it returns.
 */
package fortune.player.hdplayer;

import android.content.Context;
import android.content.SharedPreferences;

public class BrightnessPrefs {

    public static float getBrightness(Context c) {
        return getPreferences(c).getFloat("brightness11", 101f);
    }
    public static void setBrightness(Context c, float brightness) {
        SharedPreferences.Editor edit = getPreferences(c).edit();
        edit.putFloat("brightness11", brightness);
        edit.commit();
    }

    public static SharedPreferences getPreferences(Context c) {
        return c.getSharedPreferences("videoplayer", Context.MODE_PRIVATE);
    }
}
