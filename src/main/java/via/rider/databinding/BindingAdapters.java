/*
 * Holds the instance binding adapter that routes animated visibility to ViewVisibilityAnimator.
 */
package via.rider.databinding;

import android.view.View;

import via.rider.statemachine.AnimatedVisibility;
import via.rider.util.ViewVisibilityAnimator;

public class BindingAdapters {
    public void setAnimatedVisibility(View view, AnimatedVisibility animatedVisibility) {
        // Passes both arguments unchanged to the static helper.
        ViewVisibilityAnimator.setAnimatedVisibility(view, animatedVisibility);
    }
}
