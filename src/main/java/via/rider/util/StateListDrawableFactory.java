/*
 * Builds a two-state selector. StateListDrawable takes the first matching entry, so enabled views
 * get the normal drawable and views lacking the enabled state get the disabled one. The empty set
 * catches everything else.
 */
package via.rider.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class StateListDrawableFactory {

    public static StateListDrawable createSelector(Drawable normalDrawable, Drawable disabledDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        int[] enabledState = new int[]{android.R.attr.state_enabled};
        stateListDrawable.addState(enabledState, normalDrawable);
        int[] disableState = new int[]{-android.R.attr.state_enabled};
        stateListDrawable.addState(disableState, disabledDrawable);
        stateListDrawable.addState(new int[]{}, normalDrawable);
        return stateListDrawable;
    }
}
