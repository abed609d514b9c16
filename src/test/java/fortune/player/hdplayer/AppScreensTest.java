/*
 * Robolectric tests that drive the app's screens from the outside: the splash with and without
 * storage permission, the main menu and exit dialog, the settings reset, and the privacy page
 * online and offline. They use AppTestCase helpers to grant permission, advance the paused main
 * looper with idle, and read started intents from the activity shadows. Several tests assert exact
 * texts, flags, delays and request codes, so changing any of these in the app breaks them.
 */
package fortune.player.hdplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;

public class AppScreensTest extends AppTestCase {

    /**
     * The link expected from both the rate menu item and the exit dialog's positive button.
     */
    static final String STORE = "market://details?id=fortune.player.hdplayer";

    @Test
    public void splashOpensTheMainScreenAfterOneSecondWithStorageGranted() {
        grantStorage();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        assertNull(shadowOf(splash).getLastRequestedPermission());
        // Nothing has started at 900 ms and the main screen has started by 1100 ms, so the splash
        // delay is pinned between the two.
        idle(900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        assertEquals(HDvp_MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Once the splash is gone, its progress dots stop ticking.
        controller.pause().stop().destroy();
        idle(1000);
        // A zero next task time means no task is left queued on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void splashAsksForStorageAndARefusalClosesIt() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // The request uses code 201 and two permissions. One denial out of two is enough to close
        // the splash with a toast.
        assertEquals(201, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);
        splash.onRequestPermissionsResult(201, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Premission not granted", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        idle(2000);
        Intent started;
        // Drains every intent the splash started. None may name a component, so no screen of the
        // app opens.
        while ((started = shadowOf(splash).getNextStartedActivity()) != null) {
            assertNull(started.getComponent());
        }
    }

    @Test
    public void backDuringTheSplashClosesItAndNothingOpens() {
        grantStorage();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(500);
        // Back at 500 ms, before the delay runs out, must cancel the pending start.
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        idle(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    static Intent menu(HDvp_MainActivity main, int id) {
        // Acts on the static toolbar of HDvp_MainActivity, then idles 100 ms so posted starts run.
        // Returns null if nothing started.
        assertTrue(HDvp_MainActivity.toolbar.getMenu().performIdentifierAction(id, 0));
        idle(100);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void mainMenuOpensSettingsSharesRatesAndCloses() {
        grantStorage();
        HDvp_MainActivity main = startMain();
        assertEquals(HDvp_SettingsActivity.class.getName(), menu(main, R.id.nav_setting).getComponent().getClassName());

        Intent chooser = menu(main, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Application", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the send intent, whose text must end with the package id.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=fortune.player.hdplayer"));

        assertEquals(STORE, menu(main, R.id.nav_rate_app).getDataString());
        assertFalse(main.isFinishing());
        // Home closes the main screen instead of opening another one.
        menu(main, R.id.nav_home);
        assertTrue(main.isFinishing());
    }

    static AlertDialog exitDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms by its shown text that the latest dialog is the exit dialog before returning
        // it.
        assertTrue(dialog.isShowing());
        assertNotNull(findText(dialog.getWindow().getDecorView(), "Exit and Rate us!!"));
        return dialog;
    }

    @Test
    public void backOrTheNavigationShowsTheExitDialogThatRatesOrQuits() {
        grantStorage();
        HDvp_MainActivity main = startMain();
        main.onBackPressed();
        exitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());

        // With no store app, the store's web page opens.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=fortune.player.hdplayer"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        main.onBackPressed();
        exitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(web.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());

        // The toolbar's navigation button raises the same dialog as back, and its negative button
        // finishes the main screen.
        clickNavigation(HDvp_MainActivity.toolbar);
        exitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsShowsTheVersionAndResetClearsTheAppsData() throws Exception {
        // Seeds every stored preference kind and a file, so the reset's effect on each can be
        // checked.
        PlayedVideos.setPlayed(app, true, "7");
        PlaybackPositions.savePosition(app, 5000, "7");
        PlaybackPositions.setUseByDefault(app, true);
        BrightnessPrefs.setBrightness(app, 0.5f);
        File file = new File(app.getFilesDir(), "kept.txt");
        assertTrue(file.createNewFile());

        HDvp_SettingsActivity settings = Robolectric.buildActivity(HDvp_SettingsActivity.class).setup().get();
        assertEquals("V 1.0", text(settings.getWindow().getDecorView(), R.id.tvversiondescription));
        settings.findViewById(R.id.LLreset).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(findText(dialog.getWindow().getDecorView(), "Restart app to apply changes ?"));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(dialog.isShowing());
        assertTrue(PlayedVideos.isPlayed(app, "7"));
        assertTrue(file.exists());

        settings.findViewById(R.id.LLreset).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Polls up to 100 times at 50 ms, five seconds in all, for the activity to finish, then
        // waits 200 ms more before reading the restart intent.
        for (int i = 0; i < 100 && !settings.isFinishing(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(HDvp_MainActivity.class.getName(), restart.getComponent().getClassName());
        // The flags must equal CLEAR_TOP exactly, not just include it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags());
        assertFalse(PlayedVideos.isPlayed(app, "7"));
        assertEquals(-1, PlaybackPositions.getPosition(app, "7"));
        assertFalse(PlaybackPositions.getUseByDefault(app));
        // After the reset each value reads back its default: position -1, both flags false,
        // brightness 101. The file in the app's files folder must also be gone.
        assertEquals(101f, BrightnessPrefs.getBrightness(app), 0f);
        assertFalse(file.exists());

        // A fresh settings screen checks the title and that the navigation button closes it.
        settings = Robolectric.buildActivity(HDvp_SettingsActivity.class).setup().get();
        assertEquals("Settings", settings.getSupportActionBar().getTitle());
        clickNavigation((Toolbar) settings.findViewById(R.id.toolbar));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void privacyPageLoadsTheRemotePageOnlineAndTheBundledOneOffline() throws Exception {
        // getActivityInfo throws NameNotFoundException unless the manifest declares the activity.
        assertNotNull(app.getPackageManager().getActivityInfo(new ComponentName(app, PrivacyPolicyActivity.class), 0));
        grantStorage();
        Intent opened = menu(startMain(), R.id.nav_privacy);
        assertEquals(PrivacyPolicyActivity.class.getName(), opened.getComponent().getClassName());
        PrivacyPolicyActivity online = Robolectric.buildActivity(PrivacyPolicyActivity.class, opened).setup().get();
        WebView webView = (WebView) online.findViewById(R.id.webView1);
        ShadowWebView web = shadowOf(webView);
        assertEquals("https://policy-site.example/home", web.getLastLoadedUrl());
        // The progress dialog shows while the page loads and must close on onPageFinished.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        assertFalse(progress.isShowing());
        online.findViewById(R.id.fback).performClick();
        assertTrue(online.isFinishing());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the page load the bundled asset and show the toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PrivacyPolicyActivity offline = Robolectric.buildActivity(PrivacyPolicyActivity.class, opened).setup().get();
        assertEquals("file:///android_asset/Privacypolicy.html",
                shadowOf((WebView) offline.findViewById(R.id.webView1)).getLastLoadedUrl());
        assertEquals("Please connect to internet! ", ShadowToast.getTextOfLatestToast());
        // The bundled asset must exist and be non-empty.
        assertTrue(app.getAssets().open("Privacypolicy.html").read() > 0);
    }
}
