/*
 * Changes the rider's WAV setting on the server and keeps a toggle widget and the caller's
 * listeners in step with the request. requestWavToggle makes the widget unclickable and, if asked,
 * waits for a confirmation dialog before calling applyWavToggle. applyWavToggle sets the flag on
 * the profile and sends the profile update. On success it refreshes the account and then fetches
 * and saves feature toggles. On failure it shows the server's message and re-enables the widget
 * through finishWavToggle. The widget's clickable state is shared across all these callbacks and
 * is turned back on at the end of each path.
 */
package via.rider.util;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hinwech.neumunster.R;

import java.util.HashMap;
import java.util.Map;

import via.analytics.events.EventType;
import via.rider.activities.RiderActivity;
import via.rider.activities.listeners.ProfileRequestListener;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.RiderFrontendConsts;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.request.FeatureTogglesRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.managers.PlusOneTypesManager;

public class WavUtils {

    public enum Source {
        MAP, ACCOUNT, CONCESSIONS
    }

    public interface CompletionCallback {
        void onComplete();
    }

    private static final ViaLogger logger = ViaLogger.getLogger(WavUtils.class);

    /**
     * Package-private accessor for the class logger.
     */
    static ViaLogger getLogger() {
        return logger;
    }

    /**
     * Package-private entry to restoreViewAndRun. The error handler in applyWavToggle calls it as
     * a dialog click action or directly.
     */
    static void finishWavToggle(View wavWidget,
                                WavUtils.CompletionCallback onToggleComplete) {
        restoreViewAndRun(wavWidget, onToggleComplete);
    }

    public static void requestWavToggle(@NonNull RiderActivity activity,
                                        @NonNull View wavWidget,
                                        @NonNull RiderProfile riderProfile,
                                        @NonNull ResponseListener<Boolean> onToggleResponse,
                                        boolean wavEnabled,
                                        @Nullable ResponseListener<UpdateProfileResponse> onToggleResponseListener,
                                        @NonNull ResponseListener<GetAccountResponse> onRequestFeatureTogglesResponse,
                                        @NonNull ErrorListener onRequestFeatureTogglesError,
                                        @NonNull CompletionCallback onToggleComplete,
                                        @NonNull Source source,
                                        boolean showConfirmation) {
        // The widget stays unclickable while the dialog is open or the request is in flight, so a
        // second tap cannot start another update.
        wavWidget.setClickable(false);
        if (showConfirmation) {
            // OK runs the update. Cancel only makes the widget clickable again and calls none of
            // the listeners. The final false is passed through to DialogUtils.
            DialogUtils.showDialogWithButtons(activity,
                    activity.getString(R.string.wav_toggle_confirmation_text),
                    activity.getString(R.string.ok),
                    (dialog, which) -> applyWavToggle(
                            activity,
                            wavWidget,
                            riderProfile,
                            onToggleResponse,
                            wavEnabled,
                            onToggleResponseListener,
                            onRequestFeatureTogglesResponse,
                            onRequestFeatureTogglesError,
                            onToggleComplete,
                            source),
                    activity.getString(R.string.cancel),
                    (dialog, which) -> wavWidget.setClickable(true),
                    false);
        } else {
            applyWavToggle(
                    activity,
                    wavWidget,
                    riderProfile,
                    onToggleResponse,
                    wavEnabled,
                    onToggleResponseListener,
                    onRequestFeatureTogglesResponse,
                    onRequestFeatureTogglesError,
                    onToggleComplete,
                    source);
        }
    }

    /**
     * Logs a "wav_toggle" analytics event with the new setting as "Yes" or "No".
     */
    public static void trackWavToggle(boolean wavEnabled,
                                      @NonNull WavUtils.Source source) {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("is_wav", wavEnabled ? "Yes" : "No");
        // Only MAP maps to "map". ACCOUNT and CONCESSIONS are both reported as "account".
        attrs.put("source", Source.MAP.equals(source) ? "map" : "account");
        AnalyticsEntryPoint.get().analyticsTracker().trackEvent(new LegacyAnalyticsEvent(
                "wav_toggle", EventType.UserPreference, attrs));
    }

    /**
     * Re-enables the widget before calling the callback, so code in onComplete sees a clickable
     * widget.
     */
    private static void restoreViewAndRun(View wavWidget,
                                          CompletionCallback onToggleComplete) {
        wavWidget.setClickable(true);
        onToggleComplete.onComplete();
    }

    /**
     * onToggleResponse gets true when the update starts and false on every path where it ends:
     * account failure, feature-toggle success or failure, and profile update error.
     * onToggleComplete is called only on the profile-update error path.
     */
    private static void applyWavToggle(@NonNull RiderActivity activity,
                                       @NonNull View wavWidget,
                                       @NonNull RiderProfile riderProfile,
                                       @NonNull ResponseListener<Boolean> onToggleResponse,
                                       boolean wavEnabled,
                                       @Nullable ResponseListener<UpdateProfileResponse> onToggleResponseListener,
                                       @NonNull ResponseListener<GetAccountResponse> onRequestFeatureTogglesResponse,
                                       @NonNull ErrorListener onRequestFeatureTogglesError,
                                       @NonNull CompletionCallback onToggleComplete,
                                       @NonNull WavUtils.Source source) {
        // Disabled again here so the widget is unclickable whether this method is reached directly
        // or from the confirmation dialog.
        wavWidget.setClickable(false);
        // The profile object is changed before the request is sent, and this method does not set
        // it back if the update fails.
        riderProfile.setWavRequired(wavEnabled);
        onToggleResponse.onResponse(true);
        ProfileUtils.updateRiderProfile(activity, riderProfile, new ProfileRequestListener() {

            @Override
            public void onSuccess(UpdateProfileResponse response) {
                logger.debug("WAVToggle: state changed");
                // Plus-one types for the activity's current city are cleared after the WAV setting
                // changes.
                PlusOneTypesManager.getInstance().clearPlusOneTypes(activity.getCityId());
                if (onToggleResponseListener != null) {
                    onToggleResponseListener.onResponse(response);
                }
                DialogUtils.showAlert(activity, response.getMessage());
                trackWavToggle(wavEnabled, source);
                // The account is requested only after the profile update succeeds. Its error path
                // ends the toggle by re-enabling the widget without calling onToggleComplete.
                activity.requestAccount(
                        true,
                        getAccountResponse -> restoreAndRequestFeatureToggles(wavWidget, onRequestFeatureTogglesResponse, activity, onToggleResponse, getAccountResponse),
                        apiError -> {
                            onToggleResponse.onResponse(false);
                            onRequestFeatureTogglesError.onErrorResponse(apiError);
                            wavWidget.setClickable(true);
                        },
                        new RequestFailureInvestigation(getClass(), "WavToggle: onCheckedChanged, success")
                );
            }

            private void restoreAndRequestFeatureToggles(View wavWidget,
                                                         ResponseListener<GetAccountResponse> onRequestFeatureTogglesResponse,
                                                         RiderActivity activity,
                                                         ResponseListener<Boolean> onToggleResponse,
                                                         GetAccountResponse getAccountResponse) {
                // The widget is re-enabled as soon as the account arrives, before the
                // feature-toggle request is sent.
                wavWidget.setClickable(true);
                onRequestFeatureTogglesResponse.onResponse(getAccountResponse);
                // The response from this request is saved to the activity's local feature toggle
                // repository. Both of its outcomes report false to onToggleResponse.
                new FeatureTogglesRequest(activity.getCredentials(), activity.getCityId(), activity.getClientDetails(), RiderFrontendConsts.SUPPORTED_PAYMENT_METHODS,
                        (clearCardsResponse) -> {
                            activity.localFeatureToggleRepository.save(clearCardsResponse);
                            onToggleResponse.onResponse(false);
                        },
                        databaseFailure -> onToggleResponse.onResponse(false))
                        .setFailureInvestigation(new RequestFailureInvestigation(this.getClass(), "requestFeatureToggles"))
                        .send();
            }

            @Override
            public void onError(APIError error) {
                logger.warning("WAVToggle: can't change state", error);
                onToggleResponse.onResponse(false);
                DialogInterface.OnClickListener onDialogClickListener = (dialog, which) -> finishWavToggle(wavWidget, onToggleComplete);
                // Error text is chosen in order: a non-empty announcement body, then a non-empty
                // frontend error. If neither is present, the toggle finishes at once with no
                // dialog.
                if (error.getAnnouncement() != null && !TextUtils.isEmpty(error.getAnnouncement().getBody())) {
                    String positiveButtonText = activity.getString(R.string.ok);
                    if (error.getAnnouncement().getButtons() != null && !error.getAnnouncement().getButtons().isEmpty()) {
                        // Every DISMISS button overwrites the label, so the last one wins. For
                        // example, with DISMISS buttons labelled "Close" and "Got it", the dialog
                        // shows "Got it". With none, the text stays R.string.ok.
                        for (AnnouncementButton button : error.getAnnouncement().getButtons()) {
                            if (AnnouncementButtonAction.DISMISS.equals(button.getAction())) {
                                positiveButtonText = button.getLabel();
                            }
                        }
                    }
                    // The toggle finishes only when the user taps the dialog button.
                    DialogUtils.showAlertWithPositive(activity, error.getAnnouncement().getBody(), positiveButtonText, onDialogClickListener);
                } else if (!TextUtils.isEmpty(error.getFrontendError())) {
                    DialogUtils.showAlertWithListener(activity, error.getFrontendError(), onDialogClickListener);
                } else {
                    finishWavToggle(wavWidget, onToggleComplete);
                }
            }
        });
    }
}
