package via.rider.components.dynamicmenu;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import hinwech.neumunster.R;

/**
 * The inbox row, first in the side menu: a bold title followed by a dot badge for unread
 * messages (the count itself goes into the title).
 */
public class InboxDrawerMenuItemView extends DrawerMenuItemView {

    public InboxDrawerMenuItemView(Context context) {
        super(context);
    }

    public InboxDrawerMenuItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.drawer_inbox_menu_item_view;
    }
}
