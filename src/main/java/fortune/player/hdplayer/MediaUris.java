package fortune.player.hdplayer;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Uri of a video file for the player and the thumbnail loader.
 */
public class MediaUris {

    public static Uri fromFile(Context context, File file) {
        return Uri.fromFile(file);
    }
}
