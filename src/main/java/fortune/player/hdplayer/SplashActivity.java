/*
 * From API 23 on, if either storage permission is missing, both are requested together under code
 * 201. The move to HDvp_MainActivity is scheduled only once both come back granted, and a refusal
 * shows a toast and closes. Below API 23, or when both are already held, onCreate schedules the
 * move directly. The posted task finishes this activity after starting the next, so the splash
 * screen does not remain behind it.
 */
package fortune.player.hdplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * Entry screen. It checks storage permissions and then opens the main screen after one second.
 */
public class SplashActivity extends Activity {

    /**
     * Created during construction on the main thread, so the posted task runs on the UI thread.
     */
    Handler handler = new Handler();
    Runnable openHomeTask = new Runnable() {

        @Override
        public void run() {
            Intent intent = new Intent(SplashActivity.this,HDvp_MainActivity.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Opens the home screen after one second.
     */
    public void scheduleHome() {
        handler.postDelayed(openHomeTask,1000);
    }

    /**
     * Returns true when the app may go on now. It returns false after starting the permission
     * request, and onRequestPermissionsResult then decides.
     */
    boolean checkStoragePermissions(){
        boolean writeMissing = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;

        boolean readMissing = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;

        if (Build.VERSION.SDK_INT >= 23) {
            if (writeMissing || readMissing) {

                // Must equal the case in onRequestPermissionsResult, the only place that continues
                // after the request.
                int storageRequestCode = 201;
                //Asking request Permissions
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, storageRequestCode);

                return false;
            }
        }
        return true;
    }

    /**
     * Removes the pending task so the main screen does not open after the user has backed out.
     */
    @Override
    public void onBackPressed() {
        try{
            handler.removeCallbacks(openHomeTask);
        }catch (Exception e){}
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (checkStoragePermissions()) {
            scheduleHome();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Results for any other request code are ignored.
        switch (requestCode) {
            case 201: {
                // grantResults follows the order of the requested array, so index 0 is write
                // storage and index 1 is read storage.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    scheduleHome();
                } else {
                    Toast.makeText(this, "Premission not granted", Toast.LENGTH_SHORT)
                            .show();
                    finish();
                }
            }
        }
    }

}
