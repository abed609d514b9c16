/*
 * Shows a horizontal ProgressBar turned a quarter turn so that it fills from the bottom up, and
 * lets the user set its value by dragging vertically. Measuring and size changes pass swapped
 * width and height to the superclass, which lays itself out as a horizontal bar. onDraw then
 * rotates the canvas to stand the bar upright.
 */
package fortune.player.hdplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

public class HDvp_VerticalProgressBar extends ProgressBar {

    private int oldHeight;
    private int oldWidth;
    private int height;
    private int width;


    public HDvp_VerticalProgressBar(Context context) {

        super(context);

    }

    public HDvp_VerticalProgressBar(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    public HDvp_VerticalProgressBar(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

    }

    protected void drawableStateChanged() {

        super.drawableStateChanged();

    }

    protected void onDraw(Canvas c) {

        // Rotating by -90 degrees about the origin puts the drawing above the view; translating by
        // -getHeight() along the rotated x axis moves it back down into the view.
        c.rotate(-90f);
        c.translate(-getHeight(), 0);
        super.onDraw(c);

    }

    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The specs are swapped so the superclass measures a bar whose length is this view's
        // height, and the result is then swapped back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);

        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());

    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(h, w, oldh, oldw);

        width = w;
        height = h;
        oldWidth = oldw;
        oldHeight = oldh;
    }

    public boolean onTouchEvent(MotionEvent event) {

        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                setSelected(true);

                setPressed(true);

                break;

            case MotionEvent.ACTION_MOVE:

                // The top of the view maps to max and the bottom to 0: with max 100 and height
                // 400, y = 100 gives 100 - 25 = 75.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));

                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            case MotionEvent.ACTION_UP:

                setSelected(false);

                setPressed(false);

                break;

            case MotionEvent.ACTION_CANCEL:

                break;

        }

        return true;

    }

    public synchronized void setProgress(int progress) {

        // Negative values, as from a drag below the view, are clamped to 0.
        if (progress >= 0) {
            super.setProgress(progress);
        } else {
            super.setProgress(0);
        }

        // Replays the stored size so the superclass redoes its size-dependent layout after each
        // progress change.
        onSizeChanged(width, height, oldWidth, oldHeight);

    }
}
