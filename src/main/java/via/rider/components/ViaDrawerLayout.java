/*
 * Drawer layout that sets the primary color as its status bar background when created, and adds
 * helpers for the start drawer. toggleDrawer opens or closes only the start drawer, and it can be
 * told to do nothing while kiosk mode is on. setDrawerLockEnabled maps a boolean to unlocked or
 * locked closed, and isAnyDrawerOpen checks both sides.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import hinwech.neumunster.R;

import via.rider.managers.ConfigManager;

public class ViaDrawerLayout extends DrawerLayout {

    public ViaDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initStatusBarColor();
    }

    private void initStatusBarColor() {
        setStatusBarBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    public boolean isStartDrawerOpen() {
        return this.isDrawerOpen(GravityCompat.START);
    }

    /**
     * True while either side's drawer is open.
     */
    public boolean isAnyDrawerOpen() {
        return this.isDrawerOpen(GravityCompat.START) || this.isDrawerOpen(GravityCompat.END);
    }

    /**
     * Opens the drawer if closed
     * Closes the drawer if opened
     */
    public void toggleDrawer(boolean shouldCheckKioskModeFlags) {
        // Kiosk mode only blocks the toggle when the caller asks for the check; passing false
        // toggles even in kiosk mode.
        if (shouldCheckKioskModeFlags && ConfigManager.KioskModeFlags.isKioskModeEnabled()){
            return;
        }
        if (isStartDrawerOpen()) {
            closeDrawer(GravityCompat.START);
        } else {
            openDrawer(GravityCompat.START);
        }
    }

    public void setDrawerLockEnabled(boolean isEnabled) {
        // Passing false locks the drawers closed, so they cannot be opened by a swipe.
        setDrawerLockMode(isEnabled? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
}
