package via.rider.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

import via.analytics.events.EventType;
import via.rider.ViaRiderApplication;
import via.rider.activities.EditCreditCardActivity;
import via.rider.activities.EditPaymentMethodsActivityKt;
import via.rider.activities.MapActivity;
import via.rider.activities.RideCreditActivity;
import via.rider.activities.RiderActivity;
import via.rider.activities.ViaPassActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.builders.WebPaymentsIntentBuilder;
import via.rider.components.DismissableDialog;
import via.rider.dialog.SkipBillingAnnouncementDialog;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.dialog.PhotoOptionsDialog;
import via.rider.features.support.ContactUsEmailBuilder;
import via.rider.features.support.LogArchiver;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.request.WebVerificationDetailsRequest;
import via.rider.infra.R;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.interfaces.ProgressCallback;
import via.rider.managers.ServiceLocator;
import via.rider.util.dialogs.ActivityDialogQueue;

/**
 * This class contains useful tools for dialogs.
 */
@Deprecated
public class DialogUtils {
    /**
     * Every method here is static; dialogs are shown or queued for the activity passed in, and
     * nothing is kept between calls except the shared queue below.
     */
    private static final ViaLogger LOG = ViaLogger.getLogger(DialogUtils.class);

    /**
     * One queue shared by every activity. The alert helpers enqueue their dialogs here instead of
     * showing them directly.
     */
    private static final ActivityDialogQueue dialogTracker = new ActivityDialogQueue();

    /**
     * Launches the "Add payment method" flow.
     */
    static void addPaymentMethodFromView(RiderActivity activity, View parent) {
        // Package-level entry used from the announcement confirm handler.
        addPaymentMethod(activity, parent);
    }

    /**
     * Launches "Add payment method" flow.
     *
     * @param activity Calling activity. Value should be valid with {@link #isActivityActive(android.app.Activity)}
     * @param parent   Parent view to bind with processing container.
     */
    private static void addPaymentMethod(RiderActivity activity, View parent) {
        // Returns without any effect when the activity cannot show dialogs.
        if (!DialogUtils.isActivityActive(activity)) {
            return;
        }

        // false is the fallback passed to resolveOrElse. When it is used, the wallet screen opens
        // instead of the web flow.
        Boolean isWebPaymentProcessor = ObjectUtils.resolveOrElse(
                () -> activity.getLocalRiderConfigurationRepository().getAppConfigurationMap().isWebPaymentProcessor(),
                false
        );

        if (isWebPaymentProcessor) {
            PersonaInfo personaInfo = ProfileUtils.getActivePersona();
            // Checked before the parent view is made visible, so this early return leaves no
            // progress container on screen.
            if (personaInfo == null) {
                LOG.error("mustn't attempt to add payment method without persona");
                return;
            }

            // The parent container stays visible while the request runs and is hidden once a
            // response arrives.
            if (parent != null) {
                parent.setVisibility(View.VISIBLE);
            }

            WebVerificationDetailsRequest verificationDetailsRequest = new WebVerificationDetailsRequest(
                    activity.getClientDetails(),
                    "",
                    activity.getCityId(),
                    "add_payment_method",
                    LocaleUtils.getLocale(activity),
                    null,
                    error -> {
                        if (parent != null) {
                            parent.setVisibility(View.GONE);
                        }
                        activity.showApiError(error, null);
                        LOG.warning(DialogUtils.class.getSimpleName() + ".addPaymentMethod.onError", error);
                    },
                    response -> {
                        if (parent != null) {
                            parent.setVisibility(View.GONE);
                        }

                        // An empty URL leaves nothing to load, so a generic server error alert is
                        // shown instead.
                        if (!TextUtils.isEmpty(response.getUrl())) {
                            PaymentMethodDialogListener listener = new PaymentMethodDialogListener(personaInfo);
                            // Registered before the web payment screen launches. It carries the
                            // persona whose id the later init request uses.
                            ServiceLocator.getInstance().registerListener(listener);
                            Intent intent = new WebPaymentsIntentBuilder()
                                    .setActivity(activity)
                                    .setVerificationResponse(response)
                                    .setProfileId(personaInfo.getPersonaId())
                                    .setAccessFromScreen(AccessFromScreenEnum.NotAvailable)
                                    .buildIntent();
                            // Request code 14 is the same one startEditPaymentMethod uses, so a
                            // result handler cannot tell the two flows apart by code.
                            activity.startActivityForResultWithAnimation(intent, 14);
                        } else {
                            DialogUtils.showAlert(activity, activity.getString(R.string.error_server));
                        }
                    });
            verificationDetailsRequest.send();

            return;
        }

        // In this case we end up redirecting user to wallet
        startEditPaymentMethod(activity);
    }

    /**
     * Returns true if the given activity is suitable for displaying a dialog.
     *
     * @param activity The Activity in which button was clicked. This can be null.
     * @return true if the given activity is suitable for displaying a dialog
     */
    public static boolean isActivityActive(Activity activity) {
        // Null or finishing activities fail. A MapActivity must also have an interactive map.
        boolean res = activity != null && !activity.isFinishing();

        if (res && activity instanceof MapActivity) {
            res = ((MapActivity) activity).isMapInteractive();
        }

        return res;
    }

    /**
     * Does nothing.
     *
     * @param activity The calling activity.
     */
    public static void placeholder(RiderActivity activity){
    }

    /**
     * Returns an activity object from context, if available, null – otherwise.
     *
     * @param context a context
     * @return an activity, if context encapsulates it
     */
    public static Activity findActivity(Context context) {
        // Walks the ContextWrapper chain recursively until an Activity turns up. A chain that ends
        // in any other context yields null.
        if (context == null)
            return null;

        if (context instanceof Activity)
            return (Activity) context;

        if (context instanceof ContextWrapper)
            return findActivity(((ContextWrapper) context).getBaseContext());

        return null;
    }

    /**
     * Displays any alert dialog.
     *
     * @param activity      The activity to show the dialog in.
     * @param message       The message to display in the dialog.
     */
    /**
     * Shows a view model's alert content as a dialog fragment tagged with its dialog tag; null when
     * the activity can no longer show dialogs.
     */
    @Nullable
    public static AlertDialogFragment showAlertDialog(androidx.fragment.app.FragmentActivity activity, via.rider.dialog.dialogs.AlertDialogBuilder alertDialogBuilder) {
        return AlertDialogFragment.show(activity, alertDialogBuilder);
    }

    public static DismissableDialog showAlert(Activity activity, String message) {
        // OK button with no listener.
        return showAlertWithListener(activity, message, null);
    }

    /**
     * Displays any alert dialog.
     *
     * @param activity         The activity to show the dialog in.
     * @param message          The message to display in the dialog.
     * @param positiveListener The listener for the positive button.
     */
    public static DismissableDialog showAlertWithListener(Activity activity, String message, OnClickListener positiveListener) {
        // Returns null and shows nothing when the activity is inactive. RTL wrapping of the
        // message happens only in this helper, not in the other alert variants.
        if (isActivityActive(activity)) {
            if (RtlUtils.isRtlEnabled(activity)) {
                message = RtlUtils.wrapInRtl(message);
            }
            LOG.warning("AlertDialog: showing alert dialog with message = " + message);

            // Not cancelable, so the positive button is the only way to close it.
            DismissableDialog dialog = new DismissableDialog(activity)
                    .setMessage(message)
                    .setCancelable2(false)
                    .setPositiveButton(activity.getString(hinwech.neumunster.R.string.ok),
                            positiveListener);
            // Goes through the shared queue, not shown directly.
            dialogTracker.enqueue(activity, dialog);
            return dialog;
        } else
            return null;
    }

    /**
     * Displays any alert dialog with custom "positive" button label.
     *
     * @param activity      The activity to show the dialog in.
     * @param message       The message to display in the dialog.
     * @param positiveLabel The label to display in the "positive" button.
     */
    public static DismissableDialog showAlertWithPositive(Activity activity, String message, String positiveLabel, OnClickListener positiveListener) {
        // No RTL wrapping here, unlike showAlertWithListener. Returns null when the activity is
        // inactive.
        if (isActivityActive(activity)) {
            LOG.warning("AlertDialog: showing alert dialog with message = " + message + "; positive text = " + positiveLabel);
            DismissableDialog dialog = new DismissableDialog(activity)
                    .setMessage(message)
                    .setCancelable2(false)
                    .setPositiveButton(positiveLabel, positiveListener);
            dialogTracker.enqueue(activity, dialog);
            return dialog;
        } else
            return null;
    }

    /**
     * Show dialog with "positive" and "negative" buttons.
     *
     * @param activity         The activity to show the dialog in.
     * @param message          The message to display in the dialog.
     * @param positiveLabel    The label to display in the "positive" button.
     * @param positiveListener The listener for the positive button.
     * @param negativeLabel    The label to display in the "negative" button.
     * @param negativeListener The listener for the negative button.
     * @param cancelable       Indicator indicating whereas dialog cancellable or not.
     */
    public static DismissableDialog showDialogWithButtons(Activity activity,
                                                          String message, String positiveLabel, OnClickListener positiveListener, String negativeLabel,
                                                          OnClickListener negativeListener, boolean cancelable) {
        // Always untitled.
        return showDialogInternal(activity, null, message, positiveLabel,
                positiveListener, negativeLabel, negativeListener, cancelable);
    }

    /**
     * Show custom titled alert dialog.
     *
     * @param activity      The activity to show the dialog in.
     * @param title         The title for the dialog.
     * @param message       The message to display in the dialog.
     * @param positiveLabel The label to display in the "positive" button.
     */
    public static DismissableDialog showTitledAlert(Activity activity, String title, String message, String positiveLabel) {
        return showTitledAlertWithListener(activity, title, message, positiveLabel, null);
    }

    /**
     * Show custom titled alert dialog.
     *
     * @param activity         The The activity to show the dialog in.
     * @param title            The title for the dialog.
     * @param message          The message to display in the dialog.
     * @param positiveLabel    The label to display in the "positive" button.
     * @param positiveListener The listener for the positive button.
     */
    public static DismissableDialog showTitledAlertWithListener(Activity activity, String title, String message, String positiveLabel,
                                                                OnClickListener positiveListener) {
        // A null or empty message suppresses the dialog and returns null, even when the activity
        // is active.
        if (isActivityActive(activity) && !TextUtils.isEmpty(message)) {
            LOG.warning("AlertDialog: showing alert dialog with title = " + title + "; message = " + message);
            DismissableDialog dialog = new DismissableDialog(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable2(false)
                    .setPositiveButton(positiveLabel, positiveListener);
            dialogTracker.enqueue(activity, dialog);
            return dialog;
        }

        return null;
    }

    /**
     * Show custom  dialog.
     *
     * @param activity         The activity to show the dialog in.
     * @param title            The title for the dialog.
     * @param message          The message to display in the dialog.
     * @param positiveLabel    The label to display in the "positive" button.
     * @param positiveListener The listener for the positive button.
     * @param negativeLabel    The label to display in the "negative" button.
     * @param negativeListener The listener for the negative button.
     */
    public static DismissableDialog showDialogInternal(Activity activity, String title, String message, String positiveLabel, OnClickListener positiveListener, String negativeLabel,
                                                       OnClickListener negativeListener, boolean cancelable) {
        // Both buttons are always added. An empty or null label falls back to the OK or Cancel
        // string.
        if (isActivityActive(activity)) {
            LOG.warning("AlertDialog: showing alert dialog with title = " + title
                    + "; message = " + message + "; positive button = " + positiveLabel + "; negative button = " + negativeLabel);
            DismissableDialog dialog = new DismissableDialog(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable2(cancelable)
                    .setPositiveButton(TextUtils.isEmpty(positiveLabel) ? activity.getString(hinwech.neumunster.R.string.ok) : positiveLabel, positiveListener)
                    .setNegativeButton(TextUtils.isEmpty(negativeLabel) ? activity.getString(hinwech.neumunster.R.string.cancel) :
                            negativeLabel, negativeListener);
            dialogTracker.enqueue(activity, dialog);
            return dialog;
        }

        return null;
    }

    /**
     * Shows photo choice dialog.<br>
     * If <code>pOptionalCustomOptions</code> is null, default options are displayed.
     *
     * @param activity               The activity to show the dialog in.
     * @param pListener              The listener for the chosen option.
     * @param pOptionalCustomOptions The options to display, or null for the default ones.
     */
    public static void showPhotoOptions(Activity activity, PhotoOptionsDialog.Listener pListener,
                                        String[] pOptionalCustomOptions) {
        // Shown directly rather than through the shared queue, and not cancelable. Null options
        // select the default photo_options_create array.
        if (isActivityActive(activity)) {
            String[] options = pOptionalCustomOptions == null ? activity.getResources().getStringArray(hinwech.neumunster.R.array.photo_options_create) : pOptionalCustomOptions;
            PhotoOptionsDialog dialog = new PhotoOptionsDialog(activity, options, pListener);
            dialog.setCancelable(false);
            dialog.showDialog();
        }
    }

    /**
     * Displays an connection dialog.
     *
     * @param activity The activity to show the dialog in.
     */
    public static void showConnectionError(@NonNull Activity activity) {
        showConnectionErrorWithListener(activity, null);
    }

    /**
     * Displays an connection dialog.
     *
     * @param activity         The activity to show the dialog in.
     * @param positiveListener The listener for the positive button
     */
    public static void showConnectionErrorWithListener(Activity activity, OnClickListener positiveListener) {
        // Does nothing for an inactive activity. The dialog is not returned to the caller.
        if (isActivityActive(activity)) {
            LOG.warning("AlertDialog: showing connection dialog");
            DismissableDialog dialog = new DismissableDialog(activity)
                    .setMessage(activity.getResources().getString(hinwech.neumunster.R.string.no_connection_error))
                    .setPositiveButton(activity.getString(hinwech.neumunster.R.string.ok),
                            positiveListener)
                    .setCancelable2(false);

            dialogTracker.enqueue(activity, dialog);
        }
    }

    /**
     * Shows an error message with an OK button that only closes the dialog.
     *
     * @param activity The activity to show the dialog in.
     * @param message  The error message.
     */
    public static DismissableDialog showError(Activity activity, String message) {
        return showAlert(activity, message);
    }

    /**
     * Shows an error message received from a remote screen, with an OK button that only closes
     * the dialog.
     *
     * @param activity The activity to show the dialog in.
     * @param message  The error message.
     */
    public static DismissableDialog showErrorMessage(Activity activity, String message) {
        return showAlert(activity, message);
    }

    /**
     * Shows an error message whose OK button runs {@code positiveListener}.
     *
     * @param activity         The activity to show the dialog in.
     * @param message          The error message.
     * @param positiveListener Run when the OK button is tapped.
     */
    public static DismissableDialog showErrorWithAction(Activity activity, String message, OnClickListener positiveListener) {
        return showAlertWithListener(activity, message, positiveListener);
    }

    /**
     * Shows the "no connection" dialog; its OK button runs {@code positiveListener} when one is given.
     *
     * @param activity         The activity to show the dialog in.
     * @param positiveListener Run when the OK button is tapped, or null.
     */
    public static void showNoConnectionDialog(Activity activity, @Nullable OnClickListener positiveListener) {
        showConnectionErrorWithListener(activity, positiveListener);
    }

    /**
     * Shows a titled dialog with one button; an empty button label falls back to OK.
     *
     * @param activity       The activity to show the dialog in.
     * @param title          The dialog title.
     * @param message        The dialog message.
     * @param buttonLabel    The button label, or null/empty for OK.
     * @param buttonListener Run when the button is tapped.
     */
    public static DismissableDialog showSingleButtonDialog(Activity activity, @Nullable String title, @Nullable String message,
                                                           @Nullable String buttonLabel, @Nullable OnClickListener buttonListener) {
        if (!isActivityActive(activity)) {
            return null;
        }
        LOG.warning("AlertDialog: showing single button dialog with title = " + title + "; message = " + message);
        DismissableDialog dialog = new DismissableDialog(activity)
                .setTitle(title)
                .setMessage(message == null ? "" : message)
                .setCancelable2(false)
                .setPositiveButton(TextUtils.isEmpty(buttonLabel) ? activity.getString(hinwech.neumunster.R.string.ok) : buttonLabel,
                        buttonListener);
        dialogTracker.enqueue(activity, dialog);
        return dialog;
    }

    /**
     * Shows a titled dialog with a positive and a negative button; empty labels fall back to OK
     * and Cancel.
     */
    public static DismissableDialog showTwoButtonsDialog(Activity activity, @Nullable String title, @Nullable String message,
                                                         @Nullable String positiveLabel, @Nullable OnClickListener positiveListener,
                                                         @Nullable String negativeLabel, @Nullable OnClickListener negativeListener,
                                                         boolean cancelable) {
        return showDialogInternal(activity, title, message, positiveLabel, positiveListener, negativeLabel,
                negativeListener, cancelable);
    }

    /**
     * Lets callers route their own dialogs through the shared queue.
     */
    public static void trackDialog(Activity activity, DismissableDialog dialog) {
        dialogTracker.enqueue(activity, dialog);
    }

    /**
     * Displays default announcement dialog.
     *
     * @param activity Calling activity. Value should be valid with {@link #isActivityActive(android.app.Activity)}.
     */
    public static void showAnnouncement(RiderActivity activity,
                                        Announcement announcement,
                                        DefaultAnnouncementDialog.AnnouncementType type,
                                        DefaultAnnouncementDialog.AnnouncementDialogListener listener,
                                        View parent) {
        // Activities other than the three below send no source parameter.
        HashMap<String, String> params = new HashMap<>();

        if (activity instanceof MapActivity) {
            params.put("source", "booking");
        } else if (activity instanceof RideCreditActivity) {
            params.put("source", "ride_credit");
        } else if (activity instanceof ViaPassActivity) {
            params.put("source", "viapass");
        }

        DefaultAnnouncementDialog dialog = new SkipBillingAnnouncementDialog(
                activity,
                type,
                announcement,
                new DefaultAnnouncementDialog.AnnouncementDialogListener() {
                    @Override
                    public void onConfirm() {
                        // The caller's listener runs before analytics and navigation.
                        if (listener != null) {
                            listener.onConfirm();
                        }

                        // Both handlers write into the same params map, so action holds whichever
                        // handler ran last.
                        params.put("action", "billing_page");

                        AnalyticsEntryPoint.get().analyticsTracker().track(

                                new LegacyAnalyticsEvent("goto_billing_announcement_interaction", EventType.Transaction, params));

                        // Go to the Edit Credit Card Activity.
                        if (ProfileUtils.hasPersonalDefaultPaymentMethod() || ProfileUtils.hasCorporateBusinessPersona()) {
                            // Riders with a personal default payment method or a business persona
                            // go straight to the card screen.
                            Intent intent = EditCreditCardActivity.createIntent(activity);
                            activity.startActivityWithAnimation(intent);
                        } else {
                            // Otherwise the add-payment flow runs, using parent as its progress
                            // container.
                            DialogUtils.addPaymentMethodFromView(activity, parent);
                        }
                    }

                    @Override
                    public void onDismiss() {
                        if (listener != null) {
                            listener.onDismiss();
                        }

                        params.put("action", "cancel");

                        AnalyticsEntryPoint.get().analyticsTracker().track(

                                new LegacyAnalyticsEvent("goto_billing_announcement_interaction", EventType.Transaction, params));
                    }
                });
        // Uses its own lifecycle check rather than isActivityActive, so a MapActivity need not be
        // interactive here. The dialog also bypasses the shared queue.
        if (AnnouncementHandler.hasContent(announcement) && !activity.isFinishing() && !activity.isDestroyed() && !activity.isChangingConfigurations()) {
            dialog.show();
        }
    }

    /**
     * Displays an phone verification error dialog.
     *
     * @param activity        The activity to show the dialog in.
     * @param defaultSubject  The e-mail body to use when the error carries none.
     * @param error           The message to display in the dialog.
     * @param onStartProgress The callback to show progress before showing the contact via list
     * @param listener        The callback when cancel button is clicked
     */
    public static DismissableDialog showPhoneVerificationError(@NonNull Activity activity,
                                                               @NonNull String defaultSubject,
                                                               @NonNull PhoneVerificationGeneralError error,
                                                               @Nullable ProgressCallback onStartProgress,
                                                               @NonNull OnClickListener listener) {

        // Returns null when the activity is inactive.
        if (isActivityActive(activity)) {
            return showDialogWithButtons(
                    activity,
                    error.getMessage(),
                    activity.getResources().getString(hinwech.neumunster.R.string.verify_phone_contact_us),
                    (dialogInterface, which) -> {
                        // Progress start and finish bracket log archiving and the intent build,
                        // which all run inside this click handler.
                        if (onStartProgress != null) {
                            onStartProgress.onStart();
                        }
                        LogArchiver zipper = new LogArchiver(ViaRiderApplication.getInstance());
                        ContactUsEmailBuilder builder = new ContactUsEmailBuilder(zipper);
                        // The error's contact-us body is used when present and non-empty.
                        // Otherwise defaultSubject becomes the e-mail body.
                        String body = defaultSubject;
                        if (error.getContactUs() != null && !TextUtils.isEmpty(error.getContactUs().getBody())) {
                            body = error.getContactUs().getBody();
                        }
                        // The contact-us object is passed even when it is null.
                        Intent emailIntent = builder.build(error.getContactUs(), body);
                        activity.startActivity(Intent.createChooser(emailIntent,
                                activity.getResources().getString(hinwech.neumunster.R.string.contact_via)));
                        if (onStartProgress != null) {
                            onStartProgress.onFinish();
                        }
                    },
                    activity.getResources().getString(hinwech.neumunster.R.string.cancel),
                    listener,
                    false
            );
        }

        return null;
    }

    /**
     * Launches edit payment methods screen.
     *
     * @param ridingActivity Calling activity.
     */
    private static void startEditPaymentMethod(RiderActivity ridingActivity) {
        // Without an active persona nothing is launched and an error is logged.
        PersonaInfo personaInfo = ProfileUtils.getActivePersona();
        if (personaInfo == null) {
            LOG.error("mustn't attempt to start edit payment method without persona");
            return;
        }

        Intent intent = EditPaymentMethodsActivityKt.createIntent(
                ridingActivity,
                AccessFromScreenEnum.NotAvailable,
                personaInfo.getPersonaId()
        );

        // Same request code 14 as the web payment flow.
        ridingActivity.startActivityForResultWithAnimation(intent, 14);
    }
}
