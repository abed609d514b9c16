/*
 * Checks and requests Android runtime permissions, with read access to external storage as the one
 * checked here.
 */
package fortune.player.hdplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

public final class PermissionUtils {

    public static boolean hasStoragePermission(Context context) {

        return isPermissionGranted(context, "android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * Requests only when the object is an Activity; any other object is ignored. The outcome
     * reaches that activity's onRequestPermissionsResult with the given code.
     */
    public static void requestPermissions(Object object, int code, String... permissions) {

        if ((object instanceof Activity)) {
            ActivityCompat.requestPermissions((AppCompatActivity) object, permissions, code);
        }
    }

    private static boolean isPermissionGranted(Context context, String permission) {

        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_GRANTED;
    }
}
