/*
 * Draws a horizontal row of dots and animates one highlighted dot bouncing back and forth along
 * it. A Handler-posted Runnable advances the shared activeIndex and step every 300 ms and
 * invalidates the view. onDraw then paints the dot at activeIndex with the active paint and every
 * other dot with the inactive one. The loop starts from the constructors through init, not when
 * the view is attached, and runs until its callback is removed.
 */
package fortune.player.hdplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class DotsProgressBar extends View {
    private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float dotRadius;
    private Handler handler = new Handler();
    private int activeIndex = 0;
    private int barWidth;
    private int barHeight;
    private int dotSpacing = 7;
    private int dotCount = 6;
    /**
     * Holds +1 while the highlight moves right and -1 while it moves left; the ticker flips it at
     * either end of the row.
     */
    private int step = 1;
    private Runnable ticker = new ProgressTicker();

    class ProgressTicker implements Runnable {
        public void run() {
            activeIndex += step; // move to next dot
            // bounce back at either end of the row
            if (activeIndex < 0) {
                activeIndex = 1;
                step = 1;
            } else if (activeIndex > dotCount - 1) {
                // Turns back without repeating the end dot. With 6 dots the index runs 0..5,
                // overshoots to 6 and becomes 4, then runs 3, 2, 1, 0, overshoots to -1 and
                // becomes 1. With a single dot n is -1, so the index stays at 0.
                int n = dotCount - 2;
                if (n >= 0) {
                    activeIndex = n;
                    step = -1;
                } else {
                    activeIndex = 0;
                    step = 1;
                }
            }
            invalidate();
            // Reposts itself on every run. Only removeCallbacks in restartAnimation or
            // onDetachedFromWindow stops this loop.
            handler.postDelayed(ticker, 300);
        }
    }

    public DotsProgressBar(Context context) {
        super(context);
        init(context);
    }

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DotsProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Radius and spacing are raw pixels, not scaled by display density.
        dotRadius = 8f;
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(Color.parseColor("#000000"));
        inactivePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setColor(Color.parseColor("#F0E8D0"));
        restartAnimation();
    }

    public void restartAnimation() {
        // Set to -1 so the first tick, which adds step before drawing, lands on dot 0.
        activeIndex = -1;
        step = 1;
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Leftover width split evenly on both sides. With 6 dots, radius 8 and spacing 7, the row
        // spans 96 + 35 = 131, so a 300px bar gives (300 - 131) / 2 = 84.5, and the first centre
        // is one radius further, at 92.5.
        float cx = (barWidth - ((dotCount * dotRadius * 2) + ((dotCount - 1) * dotSpacing))) / 2f
                + dotRadius;
        float cy = barHeight / 2;
        for (int i = 0; i < dotCount; i++) {
            canvas.drawCircle(
                    cx,
                    cy,
                    dotRadius,
                    (i == activeIndex ? activePaint : inactivePaint)
            );
            cx += dotRadius * 2 + dotSpacing;
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        barWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The cast applies to dotRadius before doubling, giving 16 plus vertical padding, and
        // heightMeasureSpec is ignored. Width takes the spec size whatever its mode.
        barHeight = (int) dotRadius * 2 + getPaddingBottom() + getPaddingTop();
        setMeasuredDimension(barWidth, barHeight);
    }

    /**
     * No relayout or redraw is requested here. The next tick's invalidate shows the new count, and
     * an activeIndex beyond the new count is bounced back on that tick.
     */
    public void setDotsCount(int count) {
        this.dotCount = count;
    }
}
