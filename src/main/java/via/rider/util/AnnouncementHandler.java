/*
 * Turns a server announcement, either standalone or embedded in an APIError, into a dialog, and
 * turns the user's choice in that dialog into navigation, a login flow or an analytics event.
 * handleAnnouncementWithAccess is the hub. It drops announcements that have no text, checks
 * hasButtonAction for each supported action in a fixed priority order, and opens the dialog for
 * the first action it finds. Each show* method wraps the caller's optional listener in its own
 * listener. The dialog's confirm or dismiss first does its own work and then forwards through
 * invokeConfirm or invokeCancel, both of which accept a null listener. The handleApiError variants
 * are entry points for errors. showApiErrorDialog falls back to a generic server-error alert when
 * the error has no usable announcement.
 */
package via.rider.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.analytics.events.EventType;
import via.rider.activities.EditCreditCardActivity;
import via.rider.activities.RideCreditActivity;
import via.rider.activities.RiderActivity;
import via.rider.activities.ViaPassActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsEvent;
import via.rider.analytics.logs.billing.AddPaymentBlockerLog;
import via.rider.analytics.logs.billing.BillingAnalyticsEventDetails;
import via.rider.dialog.CancelPrescheduledRideDialog;
import via.rider.dialog.DefaultAnnouncementDialog.AnnouncementDialogListener;
import via.rider.dialog.DefaultAnnouncementDialog.AnnouncementType;
import via.rider.dialog.LoginScreenDialog;
import via.rider.dialog.OpenUrlDialog;
import via.rider.dialog.RideCreditDialog;
import via.rider.dialog.RiderMissingCpfDialog;
import via.rider.dialog.SsoLoginDialog;
import via.rider.dialog.TouristMissingCpfDialog;
import via.rider.features.delete_account.dialog.DeleteAccountDialog;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.infra.R;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.util.login.LoginUtilProvider;

/**
 * AnnouncementHandler:
 * - Decide whether announcement action is clickable or non-clickable.
 * - If clickable action, know how to handle each action.
 */
public class AnnouncementHandler {

    /**
     * Shared by the URL dialog's confirm handler to record whether a URL was found for the
     * announcement.
     */
    private static ViaLogger logger = ViaLogger.getLogger(AnnouncementHandler.class);

    /**
     * Records a navigation event carrying the clicked URL. The URL dialog passes the resolved URL,
     * which may be null, and the SSO dialog always passes null, so the "url" entry can hold null.
     */
    private static void sendSignupRiderInfoFailureEvent(@Nullable String urlClicked) {
        Map<String, String> logMap = new HashMap<>();
        logMap.put("url", urlClicked);
        AnalyticsEntryPoint.get().analyticsTracker()
                .track(new LegacyAnalyticsEvent("signup_rider_info_failure_cta_click", EventType.Navigation, logMap));
    }

    /**
     * Forwards a dismissal only when a listener was given, which is why every show* method can be
     * called with a null listener.
     */
    private static void invokeCancel(AnnouncementDialogListener listener) {
        if (listener != null) {
            listener.onDismiss();
        }
    }

    private static void invokeConfirm(AnnouncementDialogListener listener) {
        if (listener != null) {
            listener.onConfirm();
        }
    }

    /**
     * Scans the buttons and stops at the first one whose action name equals the wanted action's
     * name, ignoring case. Buttons without an action are skipped, and an empty button list gives
     * false. The announcement must be non-null and must return a button list.
     */
    public static boolean hasButtonAction(Announcement announcement, AnnouncementButtonAction action) {
        boolean hasButtonAction = false;
        List<AnnouncementButton> buttons = announcement.getButtons();

        for (AnnouncementButton button : buttons) {
            // Here matching is by action name, ignoring case. The dialog callbacks below instead
            // compare the action objects themselves with equals.
            if (button.getAction() != null && action.getActionName().equalsIgnoreCase(button.getAction().getActionName())) {
                hasButtonAction = true;
                break;
            }
        }
        return hasButtonAction;
    }

    /**
     * Handle announcement clicks.
     *
     * @param activity Activity.
     * @param announcement    Announcement.
     * @param listener Callback to know whenever a clicked function was called, for example.
     * @return true if handled the announcement in some way, for example showing a dialog or
     * directing the user to another screen.
     */
    public static boolean handleAnnouncement(@NonNull RiderActivity activity,
                                      @NonNull Announcement announcement,
                                      AnnouncementDialogListener listener,
                                      View loginHelper) {
        // Delegates with a null accessing screen.
        return handleAnnouncementWithAccess(activity, announcement, listener, loginHelper, null);
    }
    
    /**
     * Handle announcement clicks.
     *
     * @param activity Activity.
     * @param accessingScreen AccessFromScreenEnum.
     * @param announcement    Announcement.
     * @param listener Callback to know whenever a clicked function was called, for example.
     * @return true if handled the announcement in some way, for example showing a dialog or
     * directing the user to another screen.
     */
    public static boolean handleAnnouncementWithAccess(@NonNull RiderActivity activity,
                                             Announcement announcement,
                                             AnnouncementDialogListener listener,
                                             View loginHelper, 
                                             AccessFromScreenEnum accessingScreen) {
        // An announcement with no body, title or subtitle shows nothing and returns false, so
        // callers can fall back to their own handling.
        if (!hasContent(announcement)) {
            return false;
        }
        boolean handled = false;
        // Only one dialog is ever opened, chosen by the order of these checks. For example, an
        // announcement with both a DISMISS and an OPEN_URL button gets the URL dialog. Each check
        // rescans every button, so the order of buttons in the list does not decide which dialog
        // wins.
        if (hasButtonAction(announcement, AnnouncementButtonAction.OPEN_URL)) {
            showOpenUrlDialog(activity, announcement, listener);
            handled = true;
        } 
        else if (hasButtonAction(announcement, AnnouncementButtonAction.OPEN_SSO_LOGIN)){
            showSsoLoginDialog(activity, announcement, listener, loginHelper);
            handled = true;
        }
        else if(hasButtonAction(announcement, AnnouncementButtonAction.OPEN_LOGIN_SCREEN)){
            showLoginScreenDialog(activity, announcement, listener, loginHelper);
            handled = true;
        }
        else if (hasButtonAction(announcement, AnnouncementButtonAction.OPEN_PURCHASE_CREDIT)) {
            showRideCreditDialog(activity, announcement, listener);
            handled = true;
        }
        else if (hasButtonAction(announcement, AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM)){
            showViaPassDialog(activity, announcement, listener);
            handled = true;
        }
        else if (hasButtonAction(announcement, AnnouncementButtonAction.OPEN_WEBVIEW)) {
            showRiderMissingCpfDialog(activity, announcement, listener);
            handled = true;
        }
        else if (hasButtonAction(announcement, AnnouncementButtonAction.CANCEL_PRESCHEDULED_RIDE)) {
            showCancelPrescheduledRideDialog(activity, announcement, listener);
            handled = true;
        }
        else if(hasButtonAction(announcement, AnnouncementButtonAction.TRIGGER_DELETE_ACCOUNT)){
            showDeleteAccountAnnouncement(activity, announcement, listener);
            handled = true;
        }
        else if(hasButtonAction(announcement, AnnouncementButtonAction.DISMISS)){
            showDismissAnnouncement(activity, announcement, listener);
            handled = true;
        }
        // Stays false when the announcement has text but none of its buttons carries one of the
        // actions checked above.
        return handled;
    }

    /**
     * Handle ApiError with announcements.
     *
     * @param activity Activity.
     * @param apiError The api error.
     * @return true if the api announcement was handled and is valid, false otherwise.
     */
    public static boolean handleApiError(@NonNull RiderActivity activity,
                                         @NonNull APIError apiError) {
        // Passes neither a listener nor a login helper view, so only the dialogs' own actions run.
        return handleApiErrorWithView(activity, apiError, null, null);
    }   

    /**
     * Handle ApiError with announcements and optional callback.
     *
     * @param activity Activity.
     * @param apiError The api error.
     * @param listener used to get user actions.
     * @return true if the api announcement was handled and is valid, false otherwise.
     */
    public static boolean handleApiErrorWithCallback(@NonNull RiderActivity activity,
                                      @NonNull APIError apiError,
                                      AnnouncementDialogListener listener) {
        return handleApiErrorWithView(activity, apiError, listener, null);
    }

    /**
     * Handle ApiError with announcements and optional callback.
     *
     * @param activity Activity.
     * @param apiError The api error.
     * @param listener used to get user actions.
     * @return true if the api announcement was handled and is valid, false otherwise.
     */
    public static boolean handleApiErrorWithView(@NonNull RiderActivity activity,
                                      @NonNull APIError apiError,
                                      AnnouncementDialogListener listener, 
                                      View loginHelper) {
        // Only the error's embedded announcement is considered. If it has no text, nothing is
        // shown and false is returned.
        if (hasContent(apiError.getAnnouncement())) {
            return handleAnnouncementWithAccess(activity, apiError.getAnnouncement(), listener, loginHelper, null);
        }
        return false;
    }

    /**
     * Shows the announcement of an API error, or a generic server error when there is none.
     *
     * @param activity  Activity
     * @param apiError  The api error
     * @param navBarKey Reported to analytics
     * @param errorType Reported to analytics
     */
    public static void showApiErrorDialog(RiderActivity activity, APIError apiError,
                                               String navBarKey, String errorType) {
        boolean handleSuccessfully = false;

        // A null error, or an error whose announcement has no text, skips straight to the generic
        // alert below.
        if (apiError != null && hasContent(apiError.getAnnouncement())) {
            // The blocker impression is tracked before the dialog appears, tagged with the
            // caller's navBarKey and errorType.
            AnalyticsEntryPoint.get().analyticsTracker()
                    .track(new AddPaymentBlockerLog("add_pm_blocker", "local_users_only", navBarKey, errorType));

            TouristMissingCpfDialog touristMissingCpfDialog = new TouristMissingCpfDialog(activity, AnnouncementType.TOURIST_MISSING_CPF,
                    apiError.getAnnouncement(), new AnnouncementDialogListener() {
                // Confirm does nothing here; only the dismissal is tracked.
                @Override
                public void onConfirm() {
                }

                @Override
                public void onDismiss() {
                    // A dismissal logs the same keys together with the "ok" and "back" detail
                    // values.
                    AnalyticsEntryPoint.get().analyticsTracker()
                            .track(new BillingAnalyticsEventDetails("add_pm_blocker", "local_users_only", navBarKey, errorType, "ok", "back"));
                }
            });

            touristMissingCpfDialog.show();
            handleSuccessfully = true;
        }

        // Fallback: a plain alert showing the generic server-error string.
        if (!handleSuccessfully) {
            DialogUtils.showAlert(activity, activity.getString(R.string.error_server));
        }
    }
    
    /**
     * This dialog is built with a null announcement type, unlike the other dialogs in this class.
     */
    private static void showOpenUrlDialog(Activity activity, Announcement announcement,
                                          AnnouncementDialogListener listener) {
        
        OpenUrlDialog openUrlDialog = new OpenUrlDialog(activity, null, announcement, new AnnouncementDialogListener() {
            @Override
            public void onConfirm() {
                String url = null;
                // The loop has no break, so when several buttons carry OPEN_URL, the URL of the
                // last one wins. url stays null if no button matches.
                for (AnnouncementButton button : announcement.getButtons()) {
                    if (AnnouncementButtonAction.OPEN_URL.equals(button.getAction())) {
                        url = ObjectUtils.resolveOrNull(() -> button.getActionData().getUrl());
                    }
                }

                if (url != null) {
                    logger.debug(String.format("url %1$S for announcement %2$s was found. Opening website", url, announcement.getAnnouncementId()));
                    // ACTION_VIEW hands the URL to whichever installed app handles it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                } else {
                    logger.warning(String.format("url for announcement %1$s was not found", announcement.getAnnouncementId()));
                }
                // The caller's confirm runs whether or not a URL was opened, and the analytics
                // event follows it.
                invokeConfirm(listener);

                sendSignupRiderInfoFailureEvent(url);
            }

            @Override
            public void onDismiss() {
                invokeCancel(listener);
            }
        });

        openUrlDialog.show();
    }

    /**
     * Both choices navigate. Confirm opens the ride-credit screen for a result with request code
     * 8, and dismiss opens the add-credit-card screen before notifying the listener.
     */
    private static void showRideCreditDialog(RiderActivity activity, Announcement announcement,
                                             AnnouncementDialogListener listener) {
        RideCreditDialog rideCreditDialog = new RideCreditDialog(activity, AnnouncementType.RIDE_CREDIT, announcement, new AnnouncementDialogListener() {
            @Override
            public void onConfirm() {
                Intent intentBackToRideCredit = RideCreditActivity.buildIntent(activity, true);
                activity.startActivityForResultWithAnimation(intentBackToRideCredit, 8);
                invokeConfirm(listener);
            }

            @Override
            public void onDismiss() {
                Intent intentToAddCreditCard = EditCreditCardActivity.createIntent(activity);
                activity.startActivityWithAnimation(intentToAddCreditCard);
                invokeCancel(listener);
            }
        });

        rideCreditDialog.show();
    }

    /**
     * Has the same shape as the ride-credit dialog, but confirm opens the pass screen for a result
     * with request code 10.
     */
    private static void showViaPassDialog(RiderActivity activity, Announcement announcement,
                                          AnnouncementDialogListener listener){
        RideCreditDialog rideCreditDialog = new RideCreditDialog(activity, AnnouncementType.VIA_PASS, announcement, new AnnouncementDialogListener() {
            @Override
            public void onConfirm() {
                Intent intentBackToViaPass = ViaPassActivity.createIntent(activity);
                // The extra's key is spelled with the ride-credit activity's name, so the
                // receiving screen must read exactly this string.
                intentBackToViaPass.putExtra("via.rider.activities.RideCreditActivity.EXTRA_OPEN_FROM_ANNOUNCEMENT", true);
                activity.startActivityForResultWithAnimation(intentBackToViaPass, 10);
                invokeConfirm(listener);
            }

            @Override
            public void onDismiss() {
                Intent intentToAddCreditCard = EditCreditCardActivity.createIntent(activity);
                activity.startActivityWithAnimation(intentToAddCreditCard);
                invokeCancel(listener);
            }
        });

        rideCreditDialog.show();
    }

    /**
     * This dialog reuses the SSO_LOGIN type. Confirm opens the login page once for each
     * OPEN_LOGIN_SCREEN button. The visibility callback uses loginHelper directly, so a non-null
     * view is needed on this path.
     */
    private static void showLoginScreenDialog(RiderActivity activity, Announcement announcement,
                                   AnnouncementDialogListener listener, View loginHelper) {
        LoginScreenDialog loginScreenDialog = new LoginScreenDialog(activity, AnnouncementType.SSO_LOGIN, announcement, new AnnouncementDialogListener() {
            @Override
            public void onConfirm() {
                for (AnnouncementButton button : announcement.getButtons()) {
                    if (AnnouncementButtonAction.OPEN_LOGIN_SCREEN.equals(button.getAction())) {
                        LoginUtilProvider.get().getLoginUtil().openLoginPage(activity, LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint.SignUp, isValidLogic -> loginHelper.setVisibility(isValidLogic ? View.VISIBLE : View.GONE));
                    }
                }

                // The caller is notified after the login page has been requested, not after the
                // login finishes.
                if (listener != null) {
                    listener.onConfirm();
                }
            }

            @Override
            public void onDismiss() {
                invokeCancel(listener);
            }
        });

        loginScreenDialog.show();
    }

    private static void showSsoLoginDialog(RiderActivity activity, Announcement announcement,
                                           AnnouncementDialogListener listener, View loginHelper) {
        // Confirm starts one SSO login for each matching button, then notifies the listener and
        // sends the signup-failure event with a null URL.
        SsoLoginDialog ssoLoginDialog = new SsoLoginDialog(activity, AnnouncementType.SSO_LOGIN, announcement, new AnnouncementDialogListener() {
            @Override
            public void onConfirm() {
                for (AnnouncementButton button : announcement.getButtons()) {
                    if (AnnouncementButtonAction.OPEN_SSO_LOGIN.equals(button.getAction())) {
                        // Login starts once per matching button. The login callback sets the
                        // visibility of loginHelper when one was given.
                        LoginUtilProvider.get().getLoginUtil().openLoginPage(activity, LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint.SignUp, isValidLogic -> {
                            if (loginHelper != null) {
                                loginHelper.setVisibility(isValidLogic ? View.VISIBLE : View.GONE);
                            }
                        });
                    }
                }

                if (listener != null) {
                    listener.onConfirm();
                }

                sendSignupRiderInfoFailureEvent(null);
            }

            @Override
            public void onDismiss() {
                invokeCancel(listener);
            }
        });

        ssoLoginDialog.show();
    }
    
    /**
     * Delete-account and plain-dismiss announcements share the same dialog class and differ only
     * in the announcement type passed.
     */
    private static void showDeleteAccountAnnouncement(RiderActivity activity, Announcement announcement,
                                                      AnnouncementDialogListener listener){
        showDeleteAccountDialog(activity, AnnouncementType.DELETE_ACCOUNT, announcement, listener);
    }

    private static void showDismissAnnouncement(RiderActivity activity, Announcement announcement,
                                                      AnnouncementDialogListener listener){
        showDeleteAccountDialog(activity, AnnouncementType.DISMISS, announcement, listener);
    }

    private static void showDeleteAccountDialog(RiderActivity activity, AnnouncementType type, Announcement announcement,
                                                AnnouncementDialogListener listener) {
        DeleteAccountDialog deleteAccountDialog = new DeleteAccountDialog(activity, type, announcement, new AnnouncementDialogListener() {
            @Override
            public void onConfirm() {
                invokeConfirm(listener);
            }

            @Override
            public void onDismiss() {
                invokeCancel(listener);
            }
        });
        deleteAccountDialog.show();
    }

    /**
     * A pure pass-through; the dialog itself holds all the cancel-ride behaviour, and this method
     * only relays confirm and dismiss.
     */
    private static void showCancelPrescheduledRideDialog(RiderActivity activity, Announcement announcement,
                                                         AnnouncementDialogListener listener) {
        CancelPrescheduledRideDialog cancelDialog = new CancelPrescheduledRideDialog(activity, announcement, new AnnouncementDialogListener() {
            @Override
            public void onConfirm() {
                invokeConfirm(listener);
            }

            @Override
            public void onDismiss() {
                invokeCancel(listener);
            }
        });
        cancelDialog.show();
    }
    
    /**
     * Relays confirm and dismiss unchanged; no navigation happens here.
     */
    private static void showRiderMissingCpfDialog(RiderActivity activity, Announcement announcement,
                                          AnnouncementDialogListener listener) {
        RiderMissingCpfDialog riderMissingCpfDialog = new RiderMissingCpfDialog(activity, AnnouncementType.RIDER_MISSING_CPF, announcement,
                new AnnouncementDialogListener() {
            @Override
            public void onConfirm() {
                invokeConfirm(listener);
            }

            @Override
            public void onDismiss() {
                invokeCancel(listener);
            }
        });
        riderMissingCpfDialog.show();
    }   

    /**
     * @param announcement Optional.
     * @return true if title, subtitle, or body contain a string content.
     */
    public static boolean hasContent(Announcement announcement) {

        // TextUtils.isEmpty treats null and "" alike, and any one non-empty field is enough. For
        // example, a title with a null body and subtitle returns true.
        return announcement != null &&
                (!TextUtils.isEmpty(announcement.getBody())
                        || !TextUtils.isEmpty(announcement.getTitle())
                        || !TextUtils.isEmpty(announcement.getSubtitle())
                );
    }

}
