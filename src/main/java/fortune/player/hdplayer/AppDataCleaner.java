package fortune.player.hdplayer;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's stored data: the files under its data folder and the "videoplayer"
 * preferences.
 */
public class AppDataCleaner {

    private static final AppDataCleaner instance = new AppDataCleaner();

    public static AppDataCleaner getInstance() {
        return instance;
    }

    /**
     * The native libraries and the preference files stay. The preferences are cleared through
     * their editor so the running app forgets them too.
     */
    public void clearApplicationData(Context context) {
        File[] children = context.getCacheDir().getParentFile().listFiles();
        if (children != null) {
            for (File child : children) {
                if (!child.getName().equals("lib") && !child.getName().equals("shared_prefs")) {
                    deleteFile(child);
                }
            }
        }
        BrightnessPrefs.getPreferences(context).edit().clear().commit();
    }

    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
