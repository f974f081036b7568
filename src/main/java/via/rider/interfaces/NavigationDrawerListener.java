/*
 * Callbacks from the navigation drawer: a menu selection with its dynamic item, and dismissal.
 */
package via.rider.interfaces;

import via.rider.frontend.entity.rider.dynamicmenu.MenuItem;
import via.rider.model.NavigationDrawerItem;

public interface NavigationDrawerListener {
    void onMenuItemSelected(NavigationDrawerItem menuItem, MenuItem dynamicMenuItem);
    void onDrawerDismissed();
}
