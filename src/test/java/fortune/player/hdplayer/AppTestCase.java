/*
 * Base for the Robolectric tests. Before each test it registers MediaStoreProvider for the media
 * authority and makes AsyncTask work run inline. It offers helpers that write video files under a
 * per-test temporary folder and insert their rows, grant storage, start the main screen, advance
 * the paused main looper and send touch sequences. press, tap and longPress build gestures from
 * touch with one shared down time, and findText and text read shown views.
 */
package fortune.player.hdplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Shared set-up: the media store stand-in, background tasks run in place, video files on disk,
 * and touches as a user makes them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * A fresh folder for each test, deleted afterwards, so video files never carry over between
     * tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Application app;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        // Registered under the media store authority, so app queries such as FolderScanner's reach
        // this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // AsyncTask work runs in place on the calling thread, so results are ready when the call
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /**
     * Writes size bytes at path under the temporary storage root and adds the media store row.
     */
    long video(String path, int size, Long duration, String resolution) throws IOException {
        File file = new File(tmp.getRoot(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds size zero bytes, so its length on disk equals size.
            out.write(new byte[size]);
        }
        // The id parsed from the inserted row's Uri is the id FolderScanner later reports for the
        // video.
        return ContentUris.parseId(MediaStoreProvider.addVideo(app, file, duration, resolution));
    }

    String folder(String path) {
        // Returns an absolute path, the form of the folder paths that getFolders produces.
        return new File(tmp.getRoot(), path).getAbsolutePath();
    }

    void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    HDvp_MainActivity startMain() {
        return Robolectric.buildActivity(HDvp_MainActivity.class).setup().get();
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    static void touch(View target, int action, float x, float y, long downTime) {
        // The event time is now and the down time is passed in, so a down and its up form one
        // gesture.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        target.dispatchTouchEvent(event);
        // Recycled after dispatch, because obtain takes the event from a pool.
        event.recycle();
    }

    /**
     * A press on the child of list held for the given time, then the double-tap time.
     */
    static void press(ViewGroup list, int child, long hold) {
        View row = list.getChildAt(child);
        long down = SystemClock.uptimeMillis();
        // Coordinates are in the list's space, 10 pixels inside the row's top left corner.
        touch(list, MotionEvent.ACTION_DOWN, row.getX() + 10, row.getY() + 10, down);
        idle(hold);
        touch(list, MotionEvent.ACTION_UP, row.getX() + 10, row.getY() + 10, down);
        idle(500);
    }

    static void tap(ViewGroup list, int child) {
        press(list, child, 50);
    }

    static void longPress(ViewGroup list, int child) {
        // A 1000 ms hold is past the platform's default long-press timeout, while tap's 50 ms is
        // well under it.
        press(list, child, 1000);
    }

    static void clickNavigation(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Every image button child is clicked; the toolbar's navigation button is one of them.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle(100);
    }

    /**
     * The shown view whose text is text, searched from root down, or null.
     */
    static View findText(View root, String text) {
        // A hidden view and everything inside it are skipped, so only shown text counts. The
        // search is depth-first and returns the first match.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
