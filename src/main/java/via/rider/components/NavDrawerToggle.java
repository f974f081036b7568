/*
 * Extends the action bar drawer toggle so that drawer open and close events reach
 * NavDrawerManager, keyed by which drawer view moved. The view with id debugDrawer maps to DEBUG
 * and menuDrawer maps to MAIN; other drawers only get the base behaviour. Opening the main drawer
 * also sends an "Open Menu" analytics event carrying menu details from the rider configuration
 * repository. When any drawer starts settling, the soft keyboard is hidden.
 */
package via.rider.components;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import hinwech.neumunster.R;

import java.util.HashMap;
import java.util.Map;

import via.analytics.events.EventType;
import via.rider.activities.RiderActivity;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.features.navigation_drawer.NavDrawerManager;
import via.rider.features.navigation_drawer.NavDrawerState;
import via.rider.features.navigation_drawer.NavDrawerType;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.repository.LocalRiderConfigurationRepository;

public class NavDrawerToggle extends ActionBarDrawerToggle {

    private static final ViaLogger logger = ViaLogger.getLogger(NavDrawerToggle.class);

    private final RiderActivity riderActivity;
    private final LocalRiderConfigurationRepository configRepository;
    private final NavDrawerManager navDrawerManager;
    private final DrawerLayout drawerLayout;

    public NavDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes, NavDrawerManager navDrawerManager) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        // The activity must be a RiderActivity, or this cast throws ClassCastException; its
        // configuration repository is read once here and kept for analytics.
        this.riderActivity = (RiderActivity) activity;
        this.configRepository = riderActivity.getLocalRiderConfigurationRepository();
        this.navDrawerManager = navDrawerManager;
        this.drawerLayout = drawerLayout;
    }

    private boolean isDebugDrawer(View view) {
        return view.getId() == R.id.debugDrawer;
    }

    private boolean isMainDrawer(View view) {
        return view.getId() == R.id.menuDrawer;
    }

    public void setDrawerToggleEnabled(boolean isEnabled) {
    	// Disabling locks the drawer closed so a swipe cannot open it, and hides the indicator;
    	// syncState then redraws the icon for the new state.
    	drawerLayout.setDrawerLockMode(isEnabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    	setDrawerIndicatorEnabled(isEnabled);
        syncState();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // The base toggle handles the event first, then the manager is updated for whichever
        // drawer matched.
        super.onDrawerClosed(drawerView);
        if (isDebugDrawer(drawerView)) navDrawerManager.setState(NavDrawerType.DEBUG, NavDrawerState.CLOSED);
        if (isMainDrawer(drawerView)) navDrawerManager.setState(NavDrawerType.MAIN, NavDrawerState.CLOSED);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        if (isDebugDrawer(drawerView)) navDrawerManager.setState(NavDrawerType.DEBUG, NavDrawerState.OPEN);
        if (isMainDrawer(drawerView)) {
            navDrawerManager.setState(NavDrawerType.MAIN, NavDrawerState.OPEN);
            if(riderActivity != null)
                trackMenuOpened();
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        super.onDrawerStateChanged(newState);

        // STATE_SETTLING is reached while a drawer animates toward open or closed, whether after a
        // drag is released or on a programmatic open or close.
        if( newState == DrawerLayout.STATE_SETTLING)
            KeyboardUtils.hideKeyboard(this.riderActivity);
    }

    private void trackMenuOpened() {
        try {
            Map<String, String> viewProperties = new HashMap<>();
            viewProperties.put("menu_state", configRepository.getMenuStateForAnalytics());
            // Menu items are sent as one comma-joined string; for example, items a and b become
            // "a,b".
            viewProperties.put("menu_items_list", TextUtils.join(",", configRepository.getMenuItemList()));
            // Any exception from building or sending the event, including a failure to get the
            // analytics entry point, is swallowed, so opening the drawer never fails because of
            // tracking.
            AnalyticsEntryPoint
                    .get()
                    .analyticsTracker()
                    .track(new LegacyAnalyticsEvent("Open Menu", EventType.Other, viewProperties));
        }
        catch(Exception injectionError) {
            // analytics failures are ignored
        }
    }
}
