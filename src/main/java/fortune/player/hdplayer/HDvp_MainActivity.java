/*
 * Hosts the app's main screen: it checks storage permission, scans the device for media in a
 * background AsyncTask, and shows the folder list fragment once the scan ends. Scan results go
 * into public static lists that are replaced wholesale on each scan, and a static field points at
 * the most recently created activity. When permission is denied, a persistent Snackbar offers to
 * check again or ask again. The back button opens an exit dialog whose buttons open the store page
 * or finish the activity, and menu items swap fragments in one container or launch other screens.
 */
package fortune.player.hdplayer;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HDvp_MainActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Each scan in LoadMediaTask replaces these lists rather than clearing them, so code holding
     * an old list reference keeps the old results.
     */
    public static List<FolderInfo> videos = new ArrayList<FolderInfo>();
    public static List<VideoRecord> folders = new ArrayList<VideoRecord>();
    /**
     * Set in onCreate and not cleared here, so it refers to the last created activity even after
     * that one finishes.
     */
    public static HDvp_MainActivity instance;
    public static Parcelable parcelableState;
    public static Toolbar toolbar;
    public CoordinatorLayout coordinatorLayout;
    Snackbar permissionSnackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        instance = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.CoordinatorLayout);

        // Request code 12 must match the check in onRequestPermissionsResult; results with any
        // other code go to the superclass.
        if (PermissionUtils.hasStoragePermission(this)) {
            // false means the folder fragment is shown when the scan ends.
            loadMedia(false);
        } else {
            PermissionUtils.requestPermissions(this, 12, "android.permission.READ_EXTERNAL_STORAGE");
        }
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Each call starts a new task. quiet true refreshes the static lists without touching the
     * displayed fragment.
     */
    public void loadMedia(boolean quiet) {
        new LoadMediaTask(this).execute(quiet);
    }

    public void showExitDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setMessage("Exit and Rate us!!");

        builder.setPositiveButton("RATE NOW", new RateListener(this));
        builder.setNegativeButton("QUIT", new ExitListener(this));
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // The superclass is not called, so back never closes the activity directly; the dialog's
        // QUIT button does.
        showExitDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            // nav_home finishes this activity rather than navigating inside it.
            finish();
        } else if (id == R.id.nav_all_videos) {
            // Uses the same "home" tag as the folder fragment, so either one replaces the other in
            // the container.
            getFragmentManager().beginTransaction().replace(R.id.flyt_show_frag, VideosFragment.newInstance(), "home").commit();
        } else if (id == R.id.nav_setting) {
            Intent i = new Intent(HDvp_MainActivity.this, HDvp_SettingsActivity.class);
            startActivity(i);

        } else if (id == R.id.nav_privacy) {
            startActivity(new Intent(HDvp_MainActivity.this, PrivacyPolicyActivity.class));

        } else if (id == R.id.nav_share) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT,
                    "HDvp_Video Player this player allows you to watch multiple HDvpVideos of any format Use Free : \nhttps://play.google.com/store/apps/details?id=" + getPackageName());
            share.setType("text/*");
            share = Intent.createChooser(share, "Share Application");
            startActivity(share);

        } else if (id == R.id.nav_rate_app) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(i);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 12) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        boolean permissionGranted = false;
        // An empty grantResults array, delivered when the request is interrupted, counts as
        // denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionGranted = true;
        }

        if (permissionGranted) {
            loadMedia(false);
        } else {
            // LENGTH_INDEFINITE keeps the message up until it is dismissed, and its OK action
            // re-checks permission through RetryPermissionListener.
            permissionSnackbar = Snackbar.make(coordinatorLayout, "Storage access permission is required to scan and play media files on device.", Snackbar
                .LENGTH_INDEFINITE).setAction("OK", new RetryPermissionListener(this));
            permissionSnackbar.setActionTextColor(Color.BLUE);
            View sbView = permissionSnackbar.getView();
            // snackbar_text is the design library's id for the Snackbar's message view, recoloured
            // white here.
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            permissionSnackbar.show();
        }
    }

    /**
     * The AsyncTask callbacks delegate through wrapper methods. doInBackground calls
     * runInBackground and then scanMedia on the worker thread, and onPostExecute calls postResult
     * and then showHomeFragment on the main thread.
     */
    class LoadMediaTask extends AsyncTask<Boolean, Void, Void> {

        boolean quiet;
        final HDvp_MainActivity activity;

        LoadMediaTask(HDvp_MainActivity hdvpMainActivity) {
            activity = hdvpMainActivity;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs on the background thread, so the static lists are replaced off the main thread.
         * Sorting is by folder name with String.compareTo, which is case-sensitive: "B" sorts
         * before "a". A null name throws.
         */
        protected Void scanMedia(Boolean... args) {
            // Stored so the main-thread step after the scan knows whether to show the fragment.
            quiet = args[0];
            FolderScanner fsc = new FolderScanner(HDvp_MainActivity.this);
            videos = fsc.getVideos();
            folders = fsc.getFolders();
            Collections.sort(folders, new Comparator<VideoRecord>() {
                public int compare(VideoRecord d1, VideoRecord d2) {
                    return d1.getName().compareTo(d2.getName());
                }
            });
            return null;
        }

        protected Void runInBackground(Boolean... args) {
            return scanMedia(args);
        }

        @Override
        protected Void doInBackground(Boolean... params) {
            return runInBackground(params);
        }

        protected void showHomeFragment(Void result) {
            // The scan may end after the activity state has been saved, so the commit allows
            // state loss; onCreate scans again if the activity is recreated.
            try {
                if (!quiet) {
                    getFragmentManager().beginTransaction().replace(R.id.flyt_show_frag, FolderFragment.newInstance(), "home").commitAllowingStateLoss();
                }
            } catch (Exception e) {

            }
        }

        protected void postResult(Void result) {
            showHomeFragment(result);
        }

        @Override
        protected void onPostExecute(Void result) {
            postResult(result);
        }
    }

    class RetryPermissionListener implements View.OnClickListener {

        final HDvp_MainActivity activity;

        RetryPermissionListener(HDvp_MainActivity hdvpMainActivity) {
            activity = hdvpMainActivity;
        }

        @Override
        public void onClick(View v) {

            // Dismissed first so that a second denial can show a fresh Snackbar from
            // onRequestPermissionsResult.
            permissionSnackbar.dismiss();
            // Permission may have been granted in the system settings meanwhile, so it is checked
            // again before asking.
            if (PermissionUtils.hasStoragePermission(activity)) {
                activity.loadMedia(false);
            } else {
                PermissionUtils.requestPermissions(activity, 12, "android.permission.READ_EXTERNAL_STORAGE");
            }

        }
    }

    class ExitListener implements DialogInterface.OnClickListener {

        final HDvp_MainActivity activity;

        ExitListener(HDvp_MainActivity hdvpMainActivity) {
            activity = hdvpMainActivity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            activity.finish();
        }
    }

    class RateListener implements DialogInterface.OnClickListener {

        final HDvp_MainActivity activity;

        RateListener(HDvp_MainActivity hdvpMainActivity) {
            activity = hdvpMainActivity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            final Intent LaunchIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName()));
            LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            try {
                activity.startActivity(LaunchIntent);
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            }
        }
    }
}
