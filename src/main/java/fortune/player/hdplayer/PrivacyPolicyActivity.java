/*
 * Shows the privacy policy in a WebView with JavaScript enabled. It loads a remote page when the
 * connectivity check finds a network, and otherwise loads the bundled asset copy with a reminder
 * toast. A progress dialog is shown before either load, and the WebViewClient dismisses it when a
 * page finishes. Load errors appear as a toast carrying the WebView's description.
 */
package fortune.player.hdplayer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class PrivacyPolicyActivity extends Activity {

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        final PrivacyPolicyActivity activity = this;
        final ProgressDialog progressDialog = new ProgressDialog(activity,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);

        progressDialog.setMessage("Please wait...");
        final WebView webView1 = (WebView) findViewById(R.id.webView1);

        // The layout's back control goes through onBackPressed, so it behaves like the system back
        // key.
        findViewById(R.id.fback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        webView1.getSettings().setJavaScriptEnabled(true);

        webView1.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                progressDialog.dismiss();
                super.onPageFinished(webView, url);

            }
        });

        ConnectivityChecker checker = ConnectivityChecker.getInstance(getApplicationContext());

        if (checker.isConnected(getApplicationContext())) {
            progressDialog.show();
            webView1.loadUrl("https://policy-site.example/home");

        } else {
            // The dialog is shown in the offline branch too. The local asset page still fires
            // onPageFinished, which closes it.
            progressDialog.show();
            webView1.loadUrl("file:///android_asset/Privacypolicy.html");
            Toast.makeText(getApplicationContext(), "Please connect to internet! ", Toast.LENGTH_SHORT).show();
        }

    }

}
