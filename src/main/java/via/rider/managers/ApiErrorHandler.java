/*
 * Fetches the rider's share configurations. When ShareConfigurationRepository holds valid data it
 * serves that; otherwise it sends a ShareConfigurationsRequest and saves the result back to the
 * repository. Failures go through a common handler in three steps. It first logs an
 * api_request_failure analytics event with connectivity checks taken before and after the request.
 * It then shows a logout or an alert according to the error type, and finally passes the error to
 * the caller's callback.
 */
package via.rider.managers;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import via.analytics.events.EventType;
import via.rider.activities.AuthErrorHandler;
import via.rider.activities.RiderActivity;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.features.city.CityManagerProvider;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.ShareConfigurationsRequest;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.infra.R;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.interfaces.ShareCallback;
import via.rider.repository.ShareConfigurationRepository;
import via.rider.util.ClientUtil;
import via.rider.util.DialogUtils;

/**
 * Platform specific class for handling common errors for api requests.
 */
public class ApiErrorHandler {

    //region Details

    @NotNull
    private Map<String, String> buildConnectivityDetails(RiderActivity activity, boolean isConnectedBeforeRequest, Exception exception) {
        // Both connectivity readings are stored as "true" or "false" text. A before of true and an
        // after of false means the connection dropped while the request was in flight.
        Map<String, String> details = new HashMap<>();
        details.put("connectivity_test_before_request", String.valueOf(isConnectedBeforeRequest));
        details.put("connectivity_test_after_request", String.valueOf(ConnectivityUtils.isConnected(activity)));
        // Exception details are optional. Without an exception only the two connectivity entries
        // are sent, and the cause entry is added only when the exception has a cause.
        if (exception != null) {
            details.put("connectivity_test_exception", exception.toString());
            if (exception.getCause() != null) {
                details.put("connectivity_test_exception_cause", exception.getCause().toString());
            }
        }
        return details;
    }
    //endregion

    private void handleApiError(RiderActivity activity, boolean isConnectedBeforeRequest, WeakReference weakActivity, boolean showServerError, ShareCallback callback, APIError error) {
        // The failure is tracked before the error is dispatched, so it is logged whichever branch
        // below runs and even when no dialog is shown.
        AnalyticsEntryPoint.get().analyticsTracker().track(
                new LegacyAnalyticsEvent("api_request_failure", EventType.Other, buildConnectivityDetails(activity, isConnectedBeforeRequest, error)));

        try {
            // Rethrowing the error lets the catch clauses pick a branch by its runtime type, and
            // the first matching clause wins. AuthError leads to logout, TException to an alert
            // with its message, and any other APIError reaches the last clause.
            throw error;
        } catch (AuthError authError) {
            AuthErrorHandler.handleLogout((RiderActivity) weakActivity.get(), authError);
        } catch (TException e) {
            DialogUtils.showAlert((Activity) weakActivity.get(), e.getMessage());
        } catch (APIError apiError) {
            // Only this generic branch honours showServerError and checks that the activity is
            // still alive. An empty message falls back to the error_server string.
            if (showServerError && weakActivity.get() != null) {
                String message = TextUtils.isEmpty(error.getMessage()) ? ((RiderActivity) weakActivity.get()).getString(R.string.error_server) : error.getMessage();
                DialogUtils.showAlert((Activity) weakActivity.get(), message);
            }
        }
        // The callback runs after whichever branch was taken, so callers learn of the failure even
        // when a dialog or logout was shown.
        if (callback != null) {
            callback.onError(error);
        }
    }

    /**
     * Requests share configurations using local repository, before calling to server.
     *
     * @param activity        Current activity
     * @param whoAmI          Who am I object
     * @param showServerError Whether to display server errors to the user
     * @param callback        Callback to execute
     */
    public void requestShareConfigurations(@NonNull RiderActivity activity,
                                           @Nullable WhoAmI whoAmI,
                                           boolean showServerError,
                                           @NonNull ShareCallback callback) {
        ShareConfigurationRepository localRepository = new ShareConfigurationRepository(activity);
        // try using local data
        if (localRepository.isDataValid()) {
            GetShareConfigurationsResponse response = localRepository.getSharingResponse();
            callback.onSuccess(response);
        } else {
            fetchShareConfigurations(activity, whoAmI, showServerError, callback);
        }
    }

    /**
     * Fetches share configurations from server.
     *
     * @param activity        Current activity
     * @param whoAmI          Who am I object
     * @param showServerError Whether to display server errors to the user
     * @param callback        Callback to execute, can be null
     */
    public void fetchShareConfigurations(RiderActivity activity,
                                         @Nullable WhoAmI whoAmI,
                                         boolean showServerError,
                                         @Nullable ShareCallback callback) {
        // Sampled before sending so the failure event can compare it with the reading taken after
        // the response arrives.
        final boolean isConnectedBeforeRequest = ConnectivityUtils.isConnected(activity);
        // The request's listeners hold only a weak reference, so a pending request does not keep
        // the activity alive; the handlers read it back when they run.
        WeakReference weakActivity = new WeakReference<>(activity);


        new ShareConfigurationsRequest(whoAmI,
                CityManagerProvider.get().getCurrentCityId(),
                new ClientUtil(activity).getClientDetails(),
                shareConfigurationsResponse -> {
                    ShareConfigurationRepository localRepository = new ShareConfigurationRepository((Context) weakActivity.get());
                    // Saving before the callback lets a later requestShareConfigurations call be
                    // served from the repository, when the repository judges the saved data valid.
                    localRepository.save(shareConfigurationsResponse);
                    if (callback != null) {
                        callback.onSuccess(shareConfigurationsResponse);
                    }
                },
                error -> handleApiError((RiderActivity) weakActivity.get(), isConnectedBeforeRequest, weakActivity, showServerError, callback, error)).send();
    }

}
