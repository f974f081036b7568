/*
 * Fades views in and out, keeping each view's in-flight fade in two view tags: the running
 * ViewPropertyAnimator and the visibility it will apply. setAnimatedVisibility turns an
 * AnimatedVisibility (null counts as GONE) into an Android visibility. It either sets that
 * directly or passes it through showAnimated or hideAnimated into animateVisibility, which reads
 * the tags to cancel an earlier fade. fadeIn, fadeInDuration and fadeOut use the older view
 * Animation API and leave the tags alone.
 */
package via.rider.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import via.rider.AppConstants;
import via.rider.infra.logging.ViaLogger;
import via.rider.statemachine.AnimatedVisibility;

public class ViewVisibilityAnimator {

    private static final ViaLogger logger = ViaLogger.getLogger(ViewVisibilityAnimator.class);
    // View tag keys for the running animator and the visibility it will apply
    private static final Integer animatorTagKey = -2012762717;
    private static final Integer visibilityTagKey = -297797268;

    /**
     * Package-private accessors for the tag keys. The end listener in animateVisibility clears the
     * tags through them.
     */
    static Integer getVisibilityTagKey() {
        return visibilityTagKey;
    }

    static Integer getAnimatorTagKey() {
        return animatorTagKey;
    }

    /**
     * Cancels any fade recorded on the view, then animates alpha toward the visible or hidden
     * target over duration milliseconds. A null view is ignored. Both tags stay set until the
     * animation ends, so getPendingVisibility can report the target while the fade runs.
     */
    public static void animateVisibility(View v, int visibility, long duration) {
        if (v != null) {
            Object animatorTag = v.getTag(animatorTagKey);
            if (animatorTag instanceof ViewPropertyAnimator) {
                ViewPropertyAnimator previousAnimator = (ViewPropertyAnimator) animatorTag;
                previousAnimator.cancel();
            }
            ViewPropertyAnimator animator = v.animate().alpha(
                visibility == View.VISIBLE ? AppConstants.DEFAULT_SCALE : AppConstants.MIN_SCALE)
                .setDuration(duration);
            animator.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // A showing view is made visible as the fade starts, otherwise the rising
                    // alpha would not be seen.
                    if (visibility == View.VISIBLE) {
                        v.setVisibility(visibility);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A hiding view keeps its visibility until alpha reaches the hidden target, so
                    // the fade-out plays before the view becomes INVISIBLE or GONE.
                    if (visibility != View.VISIBLE) {
                        v.setVisibility(visibility);
                    }
                    // Clearing both tags marks that no fade is pending on this view.
                    v.setTag(getAnimatorTagKey(), null);
                    v.setTag(getVisibilityTagKey(), null);
                }
            });
            // The tags are written after the previous animator is cancelled and the new listener
            // is attached, so they describe this fade.
            v.setTag(visibilityTagKey, visibility);
            v.setTag(animatorTagKey, animator);
            animator.start();
        }
    }

    public static void setAnimatedVisibility(View view, AnimatedVisibility animatedVisibility) {
        // Used only for the log line: a TextView logs its text in quotes, any other view logs its
        // toString.
        String message = view instanceof TextView ? "'" + ((TextView) view).getText().toString() + "'" : view.toString();

        logger.info("Animating View " + message);

        if (animatedVisibility == null) {
            animatedVisibility = AnimatedVisibility.GONE;
        }
        int visibility = animatedVisibility.getAndroidVisibility();

        // With no fade pending, getPendingVisibility returns Integer.MIN_VALUE, which equals no
        // visibility constant, so this test is true and the update goes ahead. The update is
        // skipped only when the view already has the target visibility and a running fade is
        // heading to that same target.
        if (view.getVisibility() != visibility || getPendingVisibility(view) != visibility) {
            if(animatedVisibility.isAnimated()) {
                if(visibility == View.VISIBLE) {
                    logger.info("Showing View");
                    showAnimated(view);
                } else {
                    logger.info("Hiding View");
                    hideAnimated(view, visibility);
                }
            } else {
                logger.info("Setting Visibility");
                view.setVisibility(visibility);
            }
        }
    }

    public static boolean areAnimationsEnabled(Context context) {
        return ValueAnimator.areAnimatorsEnabled();
    }

    /**
     * Returns the stored target only when both tags hold values, an animator and an Integer.
     * Otherwise it returns Integer.MIN_VALUE as a "nothing pending" value.
     */
    private static int getPendingVisibility(View view) {
        ViewPropertyAnimator lastAnimator = null;
        Object animatorTag = view.getTag(animatorTagKey);
        if (animatorTag instanceof ViewPropertyAnimator) {
            lastAnimator = (ViewPropertyAnimator) animatorTag;
        }
        Object pendingVisibility = view.getTag(visibilityTagKey);
        if (pendingVisibility instanceof Integer && lastAnimator != null) {
            return (Integer) pendingVisibility;
        }
        return Integer.MIN_VALUE;
    }

    public static void fadeOut(View v) {
        // Does nothing for a null view or one that is already GONE, so repeated calls don't
        // restart the fade.
        if (v != null && v.getVisibility() != View.GONE) {
            if (v.getAnimation() != null) {
                v.getAnimation().cancel();
            }
            Animation fadeAnimation = new AlphaAnimation(AppConstants.DEFAULT_SCALE, AppConstants.MIN_SCALE);
            fadeAnimation.setDuration(100);
            v.startAnimation(fadeAnimation);
            // Visibility is set at once rather than when the 100 ms animation finishes.
            v.setVisibility(View.GONE);
        }
    }

    private static void hideAnimated(View v, int visibility) {
        animateVisibility(v, visibility, 100);
    }

    public static void fadeIn(View v) {
        fadeInDuration(v, 100);
    }

    public static void fadeInDuration(View v, long duration) {
        // Does nothing for a null view or one that is already VISIBLE. Any running view Animation
        // is cancelled before the new one starts.
        if (v != null && v.getVisibility() != View.VISIBLE) {
            if (v.getAnimation() != null) {
                v.getAnimation().cancel();
            }
            Animation fadeAnimation = new AlphaAnimation(AppConstants.MIN_SCALE, AppConstants.DEFAULT_SCALE);
            fadeAnimation.setDuration(duration);
            v.startAnimation(fadeAnimation);
            v.setVisibility(View.VISIBLE);
        }
    }

    private static void showAnimated(View v) {
        animateVisibility(v, View.VISIBLE, 100);
    }
}
