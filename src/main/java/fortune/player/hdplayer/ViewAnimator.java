/*
 * Wraps a View in a small fluent helper. animate() returns an AnimatorBuilder that configures the
 * view's ViewPropertyAnimatorCompat through chained setters, while setAlpha on the wrapper changes
 * the view at once. Each builder registers an AnimatorListenerAdapter on the animator, which
 * forwards start, end and cancel events to whichever callback fields the builder holds when they
 * fire. whenReady defers work until just before the view's next draw, after layout, and
 * AnimatorCallbacks holds the callback interfaces these pieces share.
 */
package fortune.player.hdplayer;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Small fluent helper to animate a view.
 */
class ViewAnimator {
    View view;

    public ViewAnimator(View view) {
        this.view = view;
    }

    public static ViewAnimator wrap(View view) {
        return new ViewAnimator(view);
    }

    /**
     * Each call makes a new builder, which sets a new listener on the view's animator.
     */
    public AnimatorBuilder animate() {
        return new AnimatorBuilder(this);
    }

    /**
     * Applies the alpha immediately, with no animation; a null view is skipped.
     */
    public ViewAnimator setAlpha(float alpha) {
        if (view != null)
            ViewCompat.setAlpha(view, alpha);
        return this;
    }

    /**
     * Calls the listener once the view is about to be drawn
     * Useful when position of the view is not yet determined (eg.height from beginning)
     * @param listener
     */
    public void whenReady(final AnimatorCallbacks.ReadyListener listener) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (view != null) {
                    // The listener removes itself on the first pre-draw, so onReady runs only
                    // once.
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (listener != null)
                        listener.onReady(ViewAnimator.this);
                }
                // Returning false cancels the current draw pass, so the frame is drawn again after
                // onReady has run.
                return false;
            }
        });
    }

    public static class AnimatorBuilder {
        final ViewPropertyAnimatorCompat viewAnimator;
        final ViewAnimator v;
        AnimatorCallbacks.StartListener startListener;
        AnimatorCallbacks.EndListener endListener;
        AnimatorCallbacks.CancelListener cancelListener;

        AnimatorBuilder(ViewAnimator v) {
            this.viewAnimator = ViewCompat.animate(v.view);
            this.v = v;
            // The adapter reads this builder's listener fields when an event fires, so listeners
            // set after construction still take effect.
            this.viewAnimator.setListener(new AnimatorListenerAdapter(this));
        }

        public AnimatorBuilder setAlpha(float alpha) {
            viewAnimator.alpha(alpha);
            return this;
        }

        public AnimatorBuilder setAlphaAndTranslation(float alpha, float translationY) {
            // Alpha jumps to its value at once through the wrapper, while translationY is
            // animated. For example, (0f, 100f) hides the view immediately and then animates it
            // 100 pixels down.
            v.setAlpha(alpha);
            return setTranslationY(translationY);
        }

        public AnimatorBuilder setStartDelay(long milliSeconds) {
            viewAnimator.setStartDelay(milliSeconds);
            return this;
        }

        /**
         * Returns an animator for another view, given this animator's duration
         *
         * @param view
         * @return
         */
        public AnimatorBuilder chainTo(View view) {
            // Reads this animator's duration and applies it through one builder for the other
            // view, then returns a further builder from animate() for the caller to chain on.
            ViewAnimator viewAnimator = new ViewAnimator(view);
            viewAnimator.animate().setDuration(this.viewAnimator.getDuration());

            return viewAnimator.animate();
        }

        public AnimatorBuilder setOnEndListener(AnimatorCallbacks.EndListener listener) {
            this.endListener = listener;
            return this;
        }

        public AnimatorBuilder setOnStartListener(AnimatorCallbacks.StartListener listener) {
            this.startListener = listener;
            return this;
        }

        public AnimatorBuilder setTranslationY(float translationY) {
            viewAnimator.translationY(translationY);
            return this;
        }

        public AnimatorBuilder setDuration(long milliSeconds) {
            viewAnimator.setDuration(milliSeconds);
            return this;
        }
    }

    /**
     * The null checks let events pass without effect when no builder or callback is set.
     */
    static class AnimatorListenerAdapter implements ViewPropertyAnimatorListener {
        AnimatorBuilder builder;

        public AnimatorListenerAdapter(AnimatorBuilder builder) {
            this.builder = builder;
        }

        @Override
        public void onAnimationStart(View view) {
            if (builder != null) {
                if (builder.startListener != null) {
                    builder.startListener.onStart();
                }
            }
        }

        @Override
        public void onAnimationEnd(View view) {
            if (builder != null) {
                if (builder.endListener != null) {
                    builder.endListener.onEnd();
                }
            }
        }

        @Override
        public void onAnimationCancel(View view) {
            if (builder != null) {
                if (builder.cancelListener != null) {
                    builder.cancelListener.onCancel();
                }
            }
        }
    }

    public static class AnimatorCallbacks {
        public interface StartListener {
            void onStart();
        }

        public interface EndListener {
            void onEnd();
        }

        public interface CancelListener {
            void onCancel();
        }

        public interface ReadyListener {
            void onReady(ViewAnimator view);
        }
    }
}
