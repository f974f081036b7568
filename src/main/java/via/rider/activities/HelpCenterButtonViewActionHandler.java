package via.rider.activities;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import via.rider.statemachine.states.BaseRiderTripState;

/**
 * Intent for the help center opened from the map's help button, telling the support screens where it was
 * opened from. The host decides in which trip states the button is enabled and what happens with the
 * permissions the help center asks for.
 */
public abstract class HelpCenterButtonViewActionHandler extends Intent {

    public HelpCenterButtonViewActionHandler(Context packageContext, Class<?> cls, String origin) {
        super(packageContext, cls);
        putExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN", origin);
        putExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN", "support_center");
    }

    public abstract boolean isEnabled(@NonNull Class<BaseRiderTripState> stateClass);

    public abstract void onPermissionGranted();

    public abstract void onPermissionDenied();
}
