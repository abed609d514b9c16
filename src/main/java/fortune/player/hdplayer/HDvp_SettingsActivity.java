/*
 * Shows the app version and a reset option. Confirming the reset clears application data through
 * AppDataCleaner, then a one-shot Timer finishes this screen and starts the main activity. The
 * navigation icon finishes the screen. The listener classes hold a chain of owner references, so
 * the restart task reaches the activity as owner.owner.activity.
 */
package fortune.player.hdplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;

public class HDvp_SettingsActivity extends android.support.v7.app.AppCompatActivity {

    TextView versionText;
    LinearLayout resetLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionbar = getSupportActionBar();
        actionbar.setTitle("Settings");
        actionbar.setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new BackClickListener(this));

        resetLayout = (LinearLayout) findViewById(R.id.LLreset);
        resetLayout.setOnClickListener(new ResetClickListener(this));

        versionText = (TextView) findViewById(R.id.tvversiondescription);

        PackageInfo pinfo = null;
        try {
            // Flags 0 asks only for the basic package info, which includes versionName.
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Throwable t) {

            t.printStackTrace();
        }
        versionText.setText("V " + pinfo.versionName);
    }

    class BackClickListener implements View.OnClickListener {

        final HDvp_SettingsActivity activity;

        BackClickListener(HDvp_SettingsActivity settingsActivity) {
            activity = settingsActivity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    class ResetClickListener implements View.OnClickListener {

        final HDvp_SettingsActivity activity;

        ResetClickListener(HDvp_SettingsActivity settingsActivity) {
            activity = settingsActivity;
        }

        @Override
        public void onClick(View v) {
            android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(activity);
            alert.setMessage("Restart app to apply changes ?");
            // Being cancelable lets back or an outside tap close the dialog without running either
            // button.
            alert.setCancelable(true);
            alert.setPositiveButton("Yes", new ConfirmListener(this));
            alert.setNegativeButton("No", new CancelListener(this));
            alert.create().show();
        }

        class CancelListener implements DialogInterface.OnClickListener {

            final ResetClickListener owner;

            CancelListener(ResetClickListener resetClickListener) {
                owner = resetClickListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel rather than dismiss also triggers any cancel listener on the dialog; none
                // is set here.
                dialog.cancel();
            }
        }

        class ConfirmListener implements DialogInterface.OnClickListener {

            final ResetClickListener owner;

            ConfirmListener(ResetClickListener resetClickListener) {
                owner = resetClickListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Called before the restart task is scheduled, so the clearing call has returned
                // before the restart begins.
                AppDataCleaner.getInstance().clearApplicationData(owner.activity.getApplicationContext());
                final Timer timer = new Timer();
                class RestartTask extends java.util.TimerTask {

                    final ConfirmListener owner;

                    RestartTask(ConfirmListener confirmListener) {
                        owner = confirmListener;
                    }

                    @Override
                    public void run() {

                        owner.owner.activity.finish();
                        Intent restartIntent = new Intent(owner.owner.activity.getApplicationContext(), HDvp_MainActivity.class);
                        // CLEAR_TOP finishes any activities above an existing main activity in the
                        // task instead of stacking a new one over them.
                        restartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        owner.owner.activity.startActivity(restartIntent);
                        // Ends the Timer's thread after this, its only task.
                        timer.cancel();
                    }
                }
                // A delay of 0 runs the task at once on the Timer's own background thread, not on
                // the main thread.
                timer.schedule(new RestartTask(this), 0);
            }

        }
    }
}
