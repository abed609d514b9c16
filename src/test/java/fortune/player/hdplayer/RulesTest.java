/*
 * Checks two app rules with JUnit against the inherited app: how FormatUtils turns millisecond
 * strings and byte counts into text, and which drags and taps PlayerGestureListener passes on to a
 * PlayerListener. The gesture test appends every callback to one StringBuilder and compares the
 * whole text at the end, so it checks both the order of calls and that calls are absent.
 */
package fortune.player.hdplayer;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;

public class RulesTest extends AppTestCase {

    @Test
    public void durationsAndSizesAreFormattedByTheirRange() {
        // 59999 ms is cut down to 00:59, not rounded up. 3600000 ms, one hour, is the first value
        // shown with an hours field.
        assertEquals("00:59", FormatUtils.formatDuration("59999"));
        assertEquals("01:00", FormatUtils.formatDuration("60000"));
        assertEquals("59:59", FormatUtils.formatDuration("3599000"));
        assertEquals("01:00:00", FormatUtils.formatDuration("3600000"));
        assertEquals("", FormatUtils.formatDuration(null));
        // 1572864 is 1.5 × 1048576, so false steps units by 1024; with true, 1000 bytes already
        // gives 1.0 kB.
        assertEquals("1023 B", FormatUtils.formatFileSize(1023, false));
        assertEquals("1.5 MB", FormatUtils.formatFileSize(1572864, false));
        assertEquals("1.0 kB", FormatUtils.formatFileSize(1000, true));
    }

    /**
     * Only the coordinates matter here; the event times and meta state are zero.
     */
    static MotionEvent at(float x, float y) {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0);
    }

    @Test
    public void dragsShorterThanSixtyPixelsOrFromTheMiddleAreIgnored() {
        final StringBuilder calls = new StringBuilder();
        PlayerGestureListener gestures = new PlayerGestureListener(app, new PlayerListener() {
            public void onVerticalDrag(float value, int side) {
                calls.append("drag ").append(side).append(value > 0 ? " up; " : " down; ");
            }

            public void onPlayStateChanged(boolean play) {
                calls.append(play ? "play; " : "pause; ");
            }

            public void onSingleTap() {
                calls.append("tap; ");
            }
        });
        float middle = PlayerGestureListener.getScreenWidth(app) / 2f;
        // Drags of exactly 60 pixels, or drags starting at the exact middle, must not produce any
        // call.
        gestures.onScroll(at(100, 500), at(100, 440), 0, 0);
        gestures.onScroll(at(100, 500), at(160, 500), 0, 0);
        gestures.onScroll(at(middle, 500), at(middle, 300), 0, 0);
        assertEquals("", calls.toString());

        // Going one pixel past 60 counts: up on the left half reports side 1, down right of the
        // middle reports side 2.
        gestures.onScroll(at(100, 500), at(100, 439), 0, 0);
        gestures.onScroll(at(middle + 1, 500), at(middle + 1, 600), 0, 0);
        // Horizontal drags of 61 px with 20 px of vertical drift still count, as play to the right
        // and pause to the left.
        gestures.onScroll(at(100, 500), at(161, 520), 0, 0);
        gestures.onScroll(at(100, 500), at(39, 480), 0, 0);
        gestures.onSingleTapUp(at(100, 500));
        assertEquals("drag 1 up; drag 2 down; play; pause; tap; ", calls.toString());
    }
}
