/*
 * Draws one side menu row from the layout that getLayoutRes names, which a subclass can swap while
 * keeping the same three view ids. A row shows nothing until bind stores its MenuItem, its
 * NavigationDrawerItem and the optional configuration repository; refresh draws from these stored
 * values and does nothing before bind. The icon, the text color and the view id each use -1 to
 * mean "not set", and the view keeps its current value for that field. The title is the item's
 * label, or the stored title for the item type when the label is empty.
 */
package via.rider.components.dynamicmenu;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import hinwech.neumunster.R;
import via.rider.frontend.entity.rider.dynamicmenu.MenuItem;
import via.rider.model.NavigationDrawerItem;
import via.rider.repository.LocalRiderConfigurationRepository;

/**
 * One row of the side menu: the item's icon, its title and an optional badge. The title is the
 * label the server sent for the item, or the title stored for its type when the label is empty.
 */
public class DrawerMenuItemView extends LinearLayout {

    private ImageView iconView;
    private TextView titleView;
    private TextView badgeView;

    private MenuItem menuItem;
    private NavigationDrawerItem navigationDrawerItem;
    private LocalRiderConfigurationRepository riderConfigurationRepository;

    public DrawerMenuItemView(Context context) {
        this(context, null);
    }

    public DrawerMenuItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels for the row's padding on all sides; at density 3.0 that is 48 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setClickable(true);
        setFocusable(true);
        // getLayoutRes is called here, from the constructor, before a subclass's own fields are
        // set, so an override must not depend on them. The inflated views become children of this
        // row, which is what lets the three lookups below find them.
        LayoutInflater.from(context).inflate(getLayoutRes(), this, true);
        iconView = findViewById(R.id.ivDrawerMenuItemIcon);
        titleView = findViewById(R.id.tvDrawerMenuItemTitle);
        badgeView = findViewById(R.id.tvDrawerMenuItemBadge);
    }

    @LayoutRes
    protected int getLayoutRes() {
        return R.layout.drawer_menu_item_view;
    }

    /**
     * Shows the given item. The view takes the item type's view id, so it can be found like the
     * fixed menu buttons were.
     */
    public void bind(@NonNull MenuItem menuItem, @NonNull NavigationDrawerItem navigationDrawerItem,
                     @Nullable Activity activity, @Nullable LocalRiderConfigurationRepository riderConfigurationRepository) {
        this.menuItem = menuItem;
        this.navigationDrawerItem = navigationDrawerItem;
        this.riderConfigurationRepository = riderConfigurationRepository;
        // With -1 the row keeps the id it already has.
        if (navigationDrawerItem.getViewId() != -1) {
            setId(navigationDrawerItem.getViewId());
        }
        // Without an activity, the color is resolved with the view's own context.
        Context context = activity != null ? activity : getContext();
        if (navigationDrawerItem.getTitleTextColorId() != -1) {
            titleView.setTextColor(ContextCompat.getColor(context, navigationDrawerItem.getTitleTextColorId()));
        }
        refresh();
    }

    /** Re-applies icon and title, e.g. after the view was added to the menu. */
    public void refresh() {
        // Called before bind, there is nothing to draw yet.
        if (navigationDrawerItem == null) {
            return;
        }
        int iconRes = navigationDrawerItem.getIconDrawableId();
        if (iconRes != -1) {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(GONE);
        }
        // Runs on every refresh, so a label that changed since bind shows here.
        setTitleText(getTitle());
    }

    @Nullable
    private String getTitle() {
        String label = menuItem != null ? menuItem.getLabel() : null;
        // Empty covers both null and "". With no repository, the title stays empty and the row
        // shows no text.
        if (TextUtils.isEmpty(label) && riderConfigurationRepository != null) {
            label = riderConfigurationRepository.getToolbarTitle(navigationDrawerItem.getTitlePrefKey());
        }
        return label;
    }

    public void setTitleText(@Nullable CharSequence title) {
        titleView.setText(title);
        // The row itself is clickable and focusable, so the title also serves as its accessibility
        // description.
        setContentDescription(title);
    }

    /**
     * Expects View.VISIBLE, INVISIBLE or GONE.
     */
    public void setBadgeVisibility(int visibility) {
        badgeView.setVisibility(visibility);
    }

    public void setBadgeText(@Nullable CharSequence badgeText) {
        badgeView.setText(badgeText);
    }

    public MenuItem getMenuItem() {
        return menuItem;
    }

    public NavigationDrawerItem getNavigationDrawerItem() {
        return navigationDrawerItem;
    }
}
