/*
 * Computes a size for the video surface from the display, the video's pixel size and a layout
 * mode, applies it as layout params, and sets the surface buffer to the video's own resolution.
 * The modes are "Stretch", "Fit Screen", "100%" (computed as Fit Screen, then shrunk) and any
 * other string, which fills the display height or width and may overflow the other side. Sizing
 * and zoom limits both use aspectRatio, whose ratio flips with display orientation.
 * updateZoomLimits fills the min and max sizes read through the getters, which return -1 until it
 * runs.
 */
package fortune.player.hdplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes a SurfaceView for the video according to a layout mode.
 */
public class HDvp_ResizeSurfaceView extends SurfaceView {

    private int zoomPercentage = -1;
    private int maxHeight = -1;
    private int maxWidth = -1;
    private int minHeight = -1;
    private int minWidth = -1;
    private int layoutHeight = -1;
    private int layoutWidth = -1;
    private boolean autoFit = false;

    public HDvp_ResizeSurfaceView(Context context) {
        super(context);
    }

    public HDvp_ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Bounds computeLayout(float screenWidth, float screenHeight, int videoWidth, int videoHeight, String layout, boolean endAligned) {
        // Multiplying by 0 gives 0 for any density, so h - margin below equals h.
        int margin = (int) (0.0f * getContext().getResources().getDisplayMetrics().density);
        float r;
        Bounds size = new Bounds();
        String xType = null;

        if (layout == "100%") {
            xType = "100%";
            layout = "Fit Screen";
        }

        if (videoWidth <= 0 || videoHeight <= 0) {
            // Zero or negative video dimensions return the Bounds as newly constructed, before any
            // display size is read.
            return size;
        }

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;

        r = aspectRatio(videoWidth, videoHeight);
        if (layout == "Stretch") {
            size.height = h;
            size.width = w;

            if (endAligned) {
                if (videoWidth > videoHeight) {
                    size.width = (int) (size.height / r);
                } else {
                    size.height = (int) (size.width * r);
                }
            }
        } else if (w < h) {

            if (videoWidth > videoHeight) {
                if (layout == "Fit Screen") {
                    // Portrait display, landscape video in Fit Screen. For a 1080x1920 screen and
                    // a 1920x1080 video, r is about 1.778 and screenWidth / r is 607.5, which is
                    // not above 1920, so the size is 1080 wide by 607 high.
                    if ((screenWidth / r) > screenHeight) {
                        size.height = (int) screenHeight;
                        size.width = (int) (screenHeight * r);
                    } else {
                        size.height = (int) (screenWidth / r);
                        size.width = (int) screenWidth;
                    }
                } else {
                    // Modes other than Fit Screen fill the display height and let the width run
                    // past the screen.
                    size.height = h;
                    size.width = (int) (h * r);
                }
            } else if (videoWidth <= videoHeight) {
                if (layout == "Fit Screen") {
                    // Here r is width over height, at most 1. A 1080x1920 video on a 1080x1920
                    // screen gives screenHeight * r of 1080, which is not above 1080, so it fills
                    // 1080x1920.
                    if ((screenHeight * r) > screenWidth) {
                        size.height = (int) (screenWidth / r);
                        size.width = (int) screenWidth;
                    } else {
                        size.height = (int) screenHeight;
                        size.width = (int) (screenHeight * r);
                    }
                } else {
                    size.height = h;
                    size.width = (int) (h * r);
                }
            }
        } else if (w > h) {

            if (videoWidth > videoHeight) {
                // In landscape r is height over width, so i is the height that keeps the ratio at
                // full display width.
                int i = (int) (w * r);
                int j = h - i;
                if (layout == "Fit Screen") {
                    // This holds when the display is no wider than the video, since w * vh / vw <=
                    // vh reduces to w <= vw. A 1280x720 video on a 1920x1080 display instead has i
                    // = 1080, reaches the next test and fills 1920x1080.
                    if ((w * r) <= videoHeight) {
                        size.height = h - margin;
                        size.width = (int) (size.height / r);
                    } else if (i >= h) {
                        size.height = h;
                        size.width = (int) (h / r);
                    } else {
                        size.height = i;
                        size.width = w;
                    }
                } else {
                    if (j < 0) {
                        // The height grows past the fitted height by 1.5 times its gap to the
                        // display height. A 1920x1080 video on a 2340x1080 display has i = 1316
                        // and j = -236, giving 1316 + 354 = 1670 high and 1670 / 0.5625 = 2968
                        // wide.
                        size.height = (int) (i + (j * -1) * 1.5);
                    } else {
                        size.height = (int) (i + j * 1.5);
                    }
                    size.width = (int) (size.height / r);
                }
            } else if (videoWidth >= videoHeight) {
                size.height = h - margin;
                size.width = size.height;
            } else if (layout == "Fit Screen") {
                size.height = h - margin;
                size.width = (int) (size.height / r);
            } else {
                size.height = (int) (w * r);
                size.width = w;
            }
        }

        // "100%" shrinks the fitted size. On a landscape display it halves the longer side and
        // derives the other side from r; on a portrait display it sets the longer side to the
        // screen dimension divided by 1.5.
        if (xType == "100%") {
            if (videoWidth > videoHeight) {
                if (w > h) {
                    size.width = size.width / 2;
                    size.height = (int) (size.width * r);
                } else {
                    size.width = (int) (screenWidth / 1.5);
                    size.height = (int) (size.width / r);
                }
            } else {
                if (w > h) {
                    size.height = size.height / 2;
                    size.width = (int) (size.height / r);
                } else {
                    size.height = (int) (screenHeight / 1.5);
                    size.width = (int) (size.height * r);
                }
            }
        }

        return size;
    }

    /**
     * Returns width over height on a portrait display and height over width otherwise, so callers
     * multiply or divide by r depending on orientation. A 1920x1080 video gives about 1.778 or
     * 0.5625.
     */
    private float aspectRatio(int videoWidth, int videoHeight) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;

        if (w < h) {
            return ((float) videoWidth) / videoHeight;
        } else {
            return ((float) videoHeight) / videoWidth;
        }
    }

    public void applyLayout(float screenWidth, float screenHeight, int videoWidth, int videoHeight, String layout) {
        Bounds size = computeLayout(screenWidth, screenHeight, videoWidth, videoHeight, layout, false);
        // Requires layout params to be set already, as after inflation or after adding the view to
        // a parent.
        ViewGroup.LayoutParams params = getLayoutParams();

        params.height = size.height;
        params.width = size.width;
        this.layoutWidth = size.width;
        this.layoutHeight = size.height;

        this.setLayoutParams(params);

        // The surface buffer keeps the video's pixel size and is scaled to the view's size when
        // shown.
        getHolder().setFixedSize(videoWidth, videoHeight);
        this.setVisibility(View.VISIBLE);
    }

    public void updateZoomLimits(int videoWidth, int videoHeight) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;
        float r = aspectRatio(videoWidth, videoHeight);

        // Landscape displays bound the width, from a third of the video width up to 3 times the
        // display width; portrait displays bound the height, up to 4 times the display height. A
        // 1920x1080 video on a 1920x1080 display gets widths 640 to 5760 and heights 360 to 3240.
        if (videoWidth > videoHeight) {

            if (w > h) {

                maxWidth = w * 3;
                minWidth = videoWidth / 3;

                minHeight = (int) (minWidth * r);
                maxHeight = (int) (maxWidth * r);

            } else {

                maxHeight = h * 4;
                minHeight = videoHeight / 3;

                minWidth = (int) (minHeight * r);
                maxWidth = (int) (maxHeight * r);

            }

        } else if (videoWidth <= videoHeight) {

            if (w <= h) {

                maxWidth = w * 3;
                minWidth = videoWidth / 3;

                minHeight = (int) (minWidth / r);
                maxHeight = (int) (maxWidth / r);

            } else {

                maxHeight = h * 4;
                minHeight = videoHeight / 3;

                minWidth = (int) (minHeight / r);
                maxWidth = (int) (maxHeight / r);

            }

        }
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getZoomPercentage() {
        return zoomPercentage;
    }
}
