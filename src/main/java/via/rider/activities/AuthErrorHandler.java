/*
 * Two static entry points for authentication failures. handleLogout records the error and, only
 * for a signed-in user, tracks a logout event and logs out through MapIconUtil. showAuthError
 * picks a message and shows an alert. Neither method calls the other, so a caller that wants both
 * a logout and a dialog calls each.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hinwech.neumunster.R;

import via.rider.analytics.logs.authentication.LogoutSuccessAnalyticsEvent;
import via.rider.features.authentication.domain.AuthenticationRepositoryProvider;
import via.rider.features.authentication.jwt.domain.JwtEntryPoint;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.error.AuthError;
import via.rider.repository.AuthErrorRepositoryEntryPoint;
import via.rider.util.DialogUtils;
import via.rider.util.MapIconUtil;

public class AuthErrorHandler {

    /**
     * A non-null error is stored before the authentication check, so it is kept even when nobody
     * is signed in. The logout event carries the error's API path, or an empty string when
     * authError is null, plus the current JWT flag.
     */
    public static void handleLogout(@NonNull RiderActivity activity, @Nullable AuthError authError) {
        if (null != authError) {
            AuthErrorRepositoryEntryPoint.getAuthErrorRepository().setAuthError(authError);
        }
        if (AuthenticationRepositoryProvider.get(activity.getApplicationContext()).isAuthenticated()) {
            AnalyticsEntryPoint.get()
                    .analyticsTracker()
                    .track(new LogoutSuccessAnalyticsEvent(authError != null ? authError.getApiPath() : "", JwtEntryPoint.get().isJwtEnabled()));
            MapIconUtil.logout(activity);
        }
    }

    /**
     * Does nothing when either argument is null. The message is chosen in this order:
     * getErrorMessage, then getMessage, then the auth_error_msg resource. A null or empty string
     * falls through to the next choice.
     */
    public static void showAuthError(@Nullable Activity activity, @Nullable AuthError authError, @Nullable DialogInterface.OnClickListener clickListener) {
        if (activity != null && authError != null) {
            final String message;
            if (authError.getErrorMessage() != null && !authError.getErrorMessage().isEmpty()) {
                message = authError.getErrorMessage();
            } else if (authError.getMessage() != null && !authError.getMessage().isEmpty()) {
                message = authError.getMessage();
            } else {
                message = activity.getString(R.string.auth_error_msg);
            }
            DialogUtils.showAlertWithListener(activity, message, clickListener);
        }
    }
}
