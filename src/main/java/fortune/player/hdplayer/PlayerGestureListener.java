/*
 * Turns touch gestures on the player into controller calls. A horizontal swipe past 60 pixels
 * reports a direction to onPlayStateChanged. A vertical swipe reports a distance as a fraction of
 * screen height, together with the side of the screen it started on. A single tap calls
 * onSingleTap. Screen size is read fresh from the default display on each call.
 */
package fortune.player.hdplayer;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

    private Context context;
    private PlayerListener controller;

    public PlayerGestureListener(Context context, PlayerListener controller) {

        this.context = context;
        this.controller = controller;
    }

    public static int getScreenHeight(Context context) {

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // Deltas are measured from the start of the gesture in raw screen pixels, as start minus
        // current. A finger moving right or down therefore gives a negative value.
        float deltaX = e1.getRawX() - e2.getRawX();
        float deltaY = e1.getRawY() - e2.getRawY();
        if (Math.abs(deltaX) > Math.abs(deltaY)) {

            if (Math.abs(deltaX) > 60) {
                // Passes true when the finger moved right, because deltaX is then negative.
                controller.onPlayStateChanged(deltaX < 0);
            }
        } else if (Math.abs(deltaY) > 60) {

            // Left half of the screen reports 1, right half reports 2
            if (e1.getX() < getScreenWidth(context) * 2.5 / 5) {
                // Reports the total drag since the gesture began as a share of screen height, with
                // upward as positive. For example, dragging up 480 px on a 1920 px screen gives
                // 0.25.
                controller.onVerticalDrag(deltaY / getScreenHeight(context), 1);
            } else if (e1.getX() > getScreenWidth(context) * 2.5 / 5) {
                controller.onVerticalDrag(deltaY / getScreenHeight(context), 2);
            }
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        controller.onSingleTap();
        return true;
    }
}
