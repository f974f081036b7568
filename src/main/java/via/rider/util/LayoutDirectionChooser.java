/*
 * Picks the right-to-left value of a LayoutChoice only when the app's rtl resource flag is true
 * and the application configuration's layout direction is RTL. Every other case gets the
 * left-to-right value.
 */
package via.rider.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import hinwech.neumunster.R;

public class LayoutDirectionChooser {

    public static <Type> Type chooseByLayoutDirection(Context context,LayoutChoice<Type> layoutChoice){
        Resources appResources = context.getApplicationContext().getResources();
        int layoutDirection = appResources.getConfiguration().getLayoutDirection();

        if(appResources.getBoolean(R.bool.bool_rtl_enabled) && layoutDirection == View.LAYOUT_DIRECTION_RTL){
            return layoutChoice.getRtlValue();
        }
        return layoutChoice.getLtrValue();
    }

    public interface LayoutChoice<Type> {
        Type getRtlValue();
        Type getLtrValue();
    }
}
