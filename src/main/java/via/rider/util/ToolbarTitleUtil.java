/*
 * Caps the width of an activity's toolbar title when the toolbar holds more than one child view.
 * adjustToolbarTitle first checks that the activity exists and is not finishing, and that its
 * toolbar view is a Toolbar with extra children. Only then does it set the title's maximum width.
 */
package via.rider.util;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import hinwech.neumunster.R;

import via.rider.activities.RiderActivity;
import via.rider.components.CustomTextView;
import via.rider.infra.utils.CalculationUtils;

public class ToolbarTitleUtil {

    private static boolean hasExtraToolbarChildren(@Nullable final RiderActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }

        View toolbarView = activity.findViewById(R.id.toolbar);
        if (toolbarView == null || !(toolbarView instanceof Toolbar)) {
            return false;
        }

        Toolbar toolbar = (Toolbar) toolbarView;

        // More than one child means something besides the title shares the toolbar.
        return toolbar.getChildCount() > 1;
    }

    private static void limitToolbarTitleWidth(@Nullable final RiderActivity activity) {
        // Reached only after hasExtraToolbarChildren passed, so activity is non-null here despite
        // the annotation.
        final CustomTextView toolbarTitle = (CustomTextView) activity.findViewById(R.id.toolbar_title);

        if (toolbarTitle == null) {
            return;
        }

        int newWidthInDp = 180;
        // The fixed 180 dp cap is converted to pixels before it is used as the maximum width.
        int newWidth = (int) CalculationUtils.dpToPx(activity.getBaseContext(), newWidthInDp);

        toolbarTitle.setMaxWidth(newWidth);
    }

    /**
     * Limit width of the toolbar title to make sure there is no overlapping between toolbar title and other
     * items in the toolbar.
     *
     * @param activity the current activity
     */
    public static void adjustToolbarTitle(@Nullable final RiderActivity activity) {
        if (!hasExtraToolbarChildren(activity)) {
            return;
        }

        limitToolbarTitleWidth(activity);
    }
}
