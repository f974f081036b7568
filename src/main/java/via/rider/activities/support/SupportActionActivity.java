/*
 * Shows one support issue screen built from two serialized intent extras, a support action and its
 * details response, and carries out the action type the details name: a phone call, an email with
 * logs, a server request or a web page. onCreate finds the views, loads both extras into fields,
 * logs an impression and binds the texts, or finishes with a false result if either extra is
 * missing. The issue button reaches onIssueActionClick, and each route logs an interaction event
 * before acting. A server action shows a progress layout; success shows a response dialog whose
 * confirm finishes with a true result, and an error hides progress and shows the API error.
 */
package via.rider.activities.support;

import javax.inject.Inject;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;

import java.util.HashMap;
import java.util.Set;

import hinwech.neumunster.R;

import kotlin.Unit;

import via.analytics.events.EventType;
import via.rider.activities.common.ActivityIntentsKt;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.ResizableImageView;
import via.rider.features.history.list.presentation.HistoryActivity;
import via.rider.features.support.SupportEmailSender;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.enums.icons.SupportActionBigIcon;
import via.rider.frontend.entity.support.enums.icons.SupportActionResponseIcon;
import via.rider.frontend.request.ExecuteSupportActionRequest;
import via.rider.frontend.response.ExecuteSupportActionResponse;
import via.rider.frontend.response.GetSupportActionDetailsResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.util.DateUtil;
import via.rider.util.DialogUtils;
import via.rider.util.ViaPermission;

/**
 * The activity is its own click listener, so the issue button and the history link share one
 * onClick that dispatches on view id.
 */
public class SupportActionActivity extends SupportActionActivityHilt implements View.OnClickListener {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(SupportActionActivity.class);

    /**
     * Used only by sendEmail.
     */
    @Inject
    SupportEmailSender emailSender;
    private View rootView;
    private RelativeLayout progressLayout;
    private CustomTextView toolbarTitle;
    private CustomTextView issueTitle;
    private CustomTextView issueSubText;
    private CustomButton issueActionButton;
    private ResizableImageView bottomSkyline;
    private CustomTextView goToHistoryText;
    private ImageView reviewingNoShowLogo;
    private View rideDetailsCard;
    private CustomTextView rideOriginText;
    private CustomTextView rideDestinationText;
    private CustomTextView rideDateText;
    private CustomTextView rideTimeText;
    private CustomTextView rideCostText;
    /**
     * Both fields are set in onCreate from intent extras and read later by click handlers and
     * tracking; the click listeners are registered only in bindActionDetails, which runs only when
     * both extras loaded.
     */
    private SupportAction supportAction;
    private GetSupportActionDetailsResponse actionDetailsResponse;

    /**
     * Sets the toolbar title.
     *
     * @param toolbarTitleStr - to be used in the toolbar title
     */
    private void setToolbarTitle(@Nullable final String toolbarTitleStr) {
        // toolbarTitle is looked up only when a toolbar exists, so it can be null here; a null or
        // empty title falls back to support_title.
        if (toolbarTitle != null) {
            toolbarTitle.setText(TextUtils.isEmpty(toolbarTitleStr)
                    ? getString(R.string.support_title)
                    : toolbarTitleStr);
        }
    }

    /**
     * Replaces the information on the screen with a confirmation.
     *
     * @param confirmationText - to be shown as the issue title
     */
    private void showConfirmation(@NonNull final String confirmationText, @Nullable SupportActionResponseIcon icon) {
        // With a null icon the logo keeps its current image, but it is made visible either way.
        if (icon != null) {
            reviewingNoShowLogo.setImageResource(icon.getIconResId());
        }
        reviewingNoShowLogo.setVisibility(View.VISIBLE);
        // Hiding the sub text and the action button leaves only the logo and the confirmation
        // text, so the action cannot be started again from this screen.
        issueSubText.setVisibility(View.GONE);
        issueActionButton.setVisibility(View.GONE);
        setIssueTitle(confirmationText);
    }

    @SuppressLint("MissingPermission")
    private void callDriver(@NonNull final String phoneNumber) {
        // The interaction is logged before the permission request, with contact option "phone".
        trackInteraction(supportAction.getActionId(), "phone", resolveRideId(actionDetailsResponse));
        // The granted and denied callbacks both pass the number to startPhoneCall.
        permissionRequester.requestPermissions(new ViaPermission[]{ViaPermission.CallPhone},
                grantedPermissions -> onCallPermissionGranted(phoneNumber, grantedPermissions),
                deniedPermissions -> onCallPermissionDenied(phoneNumber, deniedPermissions));
    }

    private void executeServerAction(@Nullable Long rideId, @NonNull String executeActionType) {
        // When offline, only the connection error dialog is shown: no request and no event.
        if (ConnectivityUtils.isConnected(this)) {
            // When the user is not authenticated, nothing happens and the progress layout stays
            // hidden.
            if (isUserAuthenticatedUseCase.isAuthenticated()) {
                // The progress shown here is hidden again by onExecuteSuccess or onExecuteError.
                setProgressVisible(true);

                // String.valueOf on a null Object returns the text "null", so the contact option
                // is logged as that literal string; the ride id is the caller's, not
                // resolveRideId's.
                trackInteraction(supportAction.getActionId(), String.valueOf((Object) null), rideId);

                // Credentials go only with users who have stored ones; others send null.
                new ExecuteSupportActionRequest(getCredentials(),
                        getCityId(), getClientDetails(), "1", rideId, executeActionType, this::onExecuteSuccess, this::onExecuteError).send();
            }
        } else {
            DialogUtils.showConnectionError(this);
        }
    }

    private void finishWithResult(boolean actionExecuted) {
        LOGGER.debug("SupportCenter: finishing with result == " + actionExecuted);
        // -1 is Activity.RESULT_OK, so the caller gets OK on every finish and must read the
        // boolean extra to tell an executed action from a missing one.
        setResult(-1, new Intent().putExtra("via.rider.activities.support.SupportCenterActivity.ACTION_EXECUTED_EXTRA", actionExecuted));
        finish();
    }

    private String readIncidentOrigin() {
        String extra = getIntent().getStringExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN");
        // A missing or empty origin extra yields "support_center".
        return TextUtils.isEmpty(extra) ? "support_center" : extra;
    }

    /**
     * Prefers the ride id from the response's ride summary; with no response or no summary it
     * falls back to the ride repository's id, else null. Example: summary null and repository
     * holding 42 gives 42.
     */
    private Long resolveRideId(@Nullable GetSupportActionDetailsResponse actionDetailsResponse) {
        if (actionDetailsResponse == null || actionDetailsResponse.getRideSummary() == null) {
            if (rideRepository.getRideId().isPresent()) {
                return rideRepository.getRideId().orElse(null);
            }
            return null;
        }
        return actionDetailsResponse.getRideSummary().getRideId();
    }

    private void showResponseDialog(@NonNull final ExecuteSupportActionResponse response) {
        LOGGER.info("SupportCenter: reportAndLogout execute support action response");
        String btnText;
        // Only the first button's label is used; a null or empty button list gives the R.string.ok
        // text.
        if (response.getButtons() != null && !response.getButtons().isEmpty()) {
            btnText = response.getButtons().get(0).getLabel();
        } else {
            btnText = getString(R.string.ok);
        }
        // Confirming the dialog finishes the activity with a true result, whichever button text
        // was shown.
        DialogUtils.showTitledAlertWithListener(this, response.getTitle(), response.getBody(), btnText, this::onDialogConfirmed);

        // The confirmation swap happens behind the dialog and only when the response carries
        // non-empty confirmation text.
        if (!TextUtils.isEmpty(response.getConfirmationText())) {
            showConfirmation(response.getConfirmationText(), response.getSupportActionResponseIcon());
        }
    }

    @Override
    public void applyWindowInsets(Insets insets) {
        // The toolbar takes the top inset and the root view the bottom inset; left and right
        // padding are set to zero.
        toolbar.setPadding(0, insets.top, 0, 0);
        rootView.setPadding(0, 0, 0, insets.bottom);
    }

    /**
     * Binds the action details to the screen views.
     *
     * @param supportAction - the action metadata type
     */
    private void bindActionDetails(@NonNull SupportAction supportAction, @NonNull GetSupportActionDetailsResponse actionDetailsResponse) {
        // The listeners are registered here, so clicks only work once both extras were loaded.
        goToHistoryText.setOnClickListener(this);
        issueActionButton.setOnClickListener(this);
        rideDetailsCard.setOnClickListener(this);

        // With action parameters, their big icon and title are used; without them the ACCIDENT
        // icon and the default support title.
        if (supportAction.getActionInfo().getActionParameters() != null) {
            bottomSkyline.setImageResource(supportAction.getActionInfo().getActionParameters().getSupportActionBigIcon().getIconResId());
            setToolbarTitle(supportAction.getActionInfo().getActionParameters().getActionViewTitle());
        } else {
            bottomSkyline.setImageResource(SupportActionBigIcon.ACCIDENT.getIconResId());
            setToolbarTitle(getString(R.string.support_title));
        }

        setIssueTitle(actionDetailsResponse.getHeader());
        setIssueSubText(actionDetailsResponse.getSubHeader());
        setActionButtonTitle(actionDetailsResponse.getActionButtonTitle());

        // The history link keeps its layout text unless the response supplies a non-empty one.
        if (!TextUtils.isEmpty(actionDetailsResponse.getGoToRideHistoryLinkText())) {
            goToHistoryText.setText(actionDetailsResponse.getGoToRideHistoryLinkText());
        }

        // Without a ride summary the ride detail views keep their layout contents.
        if (actionDetailsResponse.getRideSummary() != null) {
            setCostText(actionDetailsResponse.getRideSummary().getAmountChargedStr());
            // With empty description text, the timestamp fills both date (formatDateLong) and
            // time; with text such as "Yesterday", the date view shows that text and
            // setTimeText(null) hides the time view.
            if (TextUtils.isEmpty(actionDetailsResponse.getRideSummary().getRideOccurrenceDescription().getText())) {
                setDateText(DateUtil.formatDateLong(actionDetailsResponse.getRideSummary().getRideOccurrenceDescription().getTimestamp()));
                setTimeText(DateUtil.formatTime(actionDetailsResponse.getRideSummary().getRideOccurrenceDescription().getTimestamp()));
            } else {
                setDateText(actionDetailsResponse.getRideSummary().getRideOccurrenceDescription().getText());
                setTimeText(null);
            }
            setOriginText(actionDetailsResponse.getRideSummary().getOrigin());
            setDestinationText(actionDetailsResponse.getRideSummary().getDestination());
        }
    }

    /**
     * Returns a Unit-typed value so it fits the Kotlin callback that requestPermissions takes.
     */
    private Unit onCallPermissionGranted(String phoneNumber, Set grantedPermissions) {
        ActivityIntentsKt.startPhoneCall(this, phoneNumber);
        return null;
    }

    private void setProgressVisible(boolean isToShow) {
        progressLayout.setVisibility(isToShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Places the call the same way as onCallPermissionGranted.
     */
    private Unit onCallPermissionDenied(String phoneNumber, Set deniedPermissions) {
        ActivityIntentsKt.startPhoneCall(this, phoneNumber);
        return null;
    }

    private void onExecuteSuccess(ExecuteSupportActionResponse executeSupportActionResponse) {
        LOGGER.info("SupportCenter: execute support action response");
        // A null response shows no dialog, but progress is still hidden.
        if (executeSupportActionResponse != null) {
            showResponseDialog(executeSupportActionResponse);
        }
        setProgressVisible(false);
    }

    private void onExecuteError(final APIError error) {
        LOGGER.warning("SupportCenter: execute support action error");
        setProgressVisible(false);
        showApiError(error, null);
    }

    private void onDialogConfirmed(final DialogInterface dialog, final int i) {
        finishWithResult(true);
    }

    /**
     * Receives the support email from the execute-action parameters as its action argument.
     */
    private void sendEmail(@NonNull final String action) {
        LOGGER.info("SupportCenter: onSendUsFeedbackClick");

        // The event uses resolveRideId, while the email itself takes only the repository's ride
        // id, or null.
        trackInteraction(supportAction.getActionId(), "email", resolveRideId(actionDetailsResponse));

        // Progress is shown and hidden around one synchronous call, so it is visible only while
        // sendEmailWithLogs runs.
        setProgressVisible(true);
        try {
            emailSender.sendEmailWithLogs(action, rideRepository.getRideId().orElse(null));
        } catch (ActivityNotFoundException anfe) {
            DialogUtils.showAlert(this, getString(R.string.couldnt_start_email_app));
        }
        setProgressVisible(false);
    }

    /**
     * Blocks repeat taps for 1000 ms; the re-enable is posted to the view's own message queue.
     */
    private void disableClickBriefly(@NonNull View view) {
        view.setClickable(false);
        view.postDelayed(() -> view.setClickable(true), 1000 /* millis */);
    }

    private void setActionButtonTitle(@NonNull String actionButtonTitle) {
        issueActionButton.setText(actionButtonTitle);
    }

    private void setIssueTitle(@NonNull String headerTitle) {
        issueTitle.setText(headerTitle);
    }

    private void setCostText(@Nullable String actionCost) {
        // A null or empty cost hides the cost view; otherwise it is filled and shown.
        if (TextUtils.isEmpty(actionCost)) {
            rideCostText.setVisibility(View.GONE);
        } else {
            rideCostText.setText(actionCost);
            rideCostText.setVisibility(View.VISIBLE);
        }
    }

    private void setDateText(@NonNull String actionDate) {
        rideDateText.setText(actionDate);
    }

    private void setDestinationText(@NonNull String actionDestination) {
        rideDestinationText.setText(actionDestination);
    }

    private void setOriginText(@NonNull String actionOrigin) {
        rideOriginText.setText(actionOrigin);
    }

    private void setTimeText(@Nullable String actionTime) {
        // A non-empty time is wrapped in the support_action_ride_time string; null or empty hides
        // the view.
        if (!TextUtils.isEmpty(actionTime)) {
            rideTimeText.setText(getString(R.string.support_action_ride_time, actionTime));
            rideTimeText.setVisibility(View.VISIBLE);
        } else {
            rideTimeText.setVisibility(View.GONE);
        }
    }

    private void setIssueSubText(@NonNull String supportSubText) {
        issueSubText.setText(supportSubText);
    }


    /**
     * Logs the impression with the intent's origin; a null ride id is logged as the text "null".
     */
    private void trackImpression(@NonNull final String actionId, @Nullable final Long rideId) {
        analyticsLogger.logEvent(new LegacyAnalyticsEvent("support_center_incident_impression", EventType.Other, new HashMap<String, String>() {{
            put("origin", readIncidentOrigin());
            put("incident_type", actionId);
            put("ride_id", rideId == null ? String.valueOf((Object) null) : String.valueOf(rideId));
        }}));
    }

    /**
     * Contact types passed in this activity are "phone", "email", "zd_ticket" and "null".
     */
    private void trackInteraction(@NonNull final String actionId, @NonNull final String contactType, final Long rideId) {
        analyticsLogger.logEvent(new LegacyAnalyticsEvent("support_center_incident_interaction", EventType.Transaction, new HashMap<String, String>() {{
            put("incident_type", actionId);
            put("contact_option", contactType);
            put("ride_id", rideId != null ? String.valueOf(rideId) : String.valueOf((Object) null));
        }}));
    }

    private void onIssueActionClick(@NonNull GetSupportActionDetailsResponse actionDetailsResponse) {
        LOGGER.debug("Support: issue action click: " + actionDetailsResponse);
        // The button is disabled for one second before dispatch to stop double execution.
        disableClickBriefly(issueActionButton);
        // Unlisted action types fall to default and do nothing.
        switch (actionDetailsResponse.getExecuteAction().getActionDetailsType()) {
            case ActionDetailsCall:
                callDriver(actionDetailsResponse.getExecuteAction().getExecuteActionParameters().getDriverPhoneNumber());
                break;
            case ActionDetailsEmail:
                sendEmail(actionDetailsResponse.getExecuteAction().getExecuteActionParameters().getSupportEmail());
                break;
            case ActionDetailsServer:
                // Unlike resolveRideId, this takes the ride id only from the summary, without the
                // repository fallback, and sends the action id as the execute type.
                executeServerAction(actionDetailsResponse.getRideSummary() != null ? actionDetailsResponse.getRideSummary().getRideId() : null, supportAction.getActionId());
                break;
            case ActionDetailsWeb:
                openWebView(actionDetailsResponse);
                break;
            default:
                break;
        }
    }

    private void openWebView(@NonNull final GetSupportActionDetailsResponse actionDetailsResponse) {
        // Without execute parameters nothing happens, not even the interaction event.
        if (actionDetailsResponse.getExecuteAction().getExecuteActionParameters() != null) {
            trackInteraction(supportAction.getActionId(), "zd_ticket", resolveRideId(actionDetailsResponse));
            Intent intent = new Intent(this, SupportCenterWebViewActivity.class);
            intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", actionDetailsResponse.getExecuteAction().getExecuteActionParameters().getUrl());
            // The web view title is always support_title, whatever the action's own title.
            intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", getString(R.string.support_title));
            startActivityWithAnimation(intent);
        }
    }

    private SupportAction loadOriginalAction() {
        // Assigning the field here is what lets onCreate and the click handlers read supportAction
        // later.
        supportAction = (SupportAction) getIntent().getSerializableExtra("via.rider.activities.support.SupportActionActivity.SUPPORT_ORIGINAL_ACTION_EXTRA");
        return supportAction;
    }

    private GetSupportActionDetailsResponse loadActionDetails() {
        actionDetailsResponse = (GetSupportActionDetailsResponse) getIntent().getSerializableExtra("via.rider.activities.support.SupportActionActivity.SUPPORT_ACTION_DETAILS_EXTRA");
        return actionDetailsResponse;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_support_action;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Ids other than these two are ignored.
        if (id == R.id.cbIssueAction) {
            onIssueActionClick(actionDetailsResponse);
        } else if (id == R.id.tvGoToHistory) {
            LOGGER.debug("Support: go to ride history click");
            disableClickBriefly(goToHistoryText);
            startActivityWithAnimation(new Intent(this, HistoryActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = findViewById(R.id.activityRootView);
        progressLayout = (RelativeLayout) findViewById(R.id.rlProgressLayout);

        // A missing toolbar leaves toolbarTitle null, which setToolbarTitle tolerates.
        if (toolbar != null) {
            toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        }
        issueTitle = (CustomTextView) findViewById(R.id.tvIssueTitle);
        issueSubText = (CustomTextView) findViewById(R.id.tvIssueSubText);
        issueActionButton = (CustomButton) findViewById(R.id.cbIssueAction);
        bottomSkyline = (ResizableImageView) findViewById(R.id.ivIssueDetailsBottomSkyline);
        goToHistoryText = (CustomTextView) findViewById(R.id.tvGoToHistory);
        reviewingNoShowLogo = (ImageView) findViewById(R.id.ivReviewingNoShowLogo);

        rideDetailsCard = findViewById(R.id.cvIssueRideDetails);
        rideDateText = (CustomTextView) findViewById(R.id.tvIssueRideDetailsDate);
        rideTimeText = (CustomTextView) findViewById(R.id.tvIssueRideDetailsTime);
        rideCostText = (CustomTextView) findViewById(R.id.tvIssueRideDetailsCost);
        rideOriginText = (CustomTextView) findViewById(R.id.tvIssueRideDetailsOrigin);
        rideDestinationText = (CustomTextView) findViewById(R.id.tvIssueRideDetailsDestination);

        // The && short-circuits: when the action extra is missing, loadActionDetails is never
        // called and actionDetailsResponse stays null before the activity finishes.
        if (loadOriginalAction() != null && loadActionDetails() != null) {
            // Trace impression
            trackImpression(supportAction.getActionId(), actionDetailsResponse.getRideSummary() != null ? actionDetailsResponse.getRideSummary().getRideId() : null);
            bindActionDetails(supportAction, actionDetailsResponse);
        } else {
            LOGGER.warning("Support: no issue type specified, finishing activity");
            finishWithResult(false);
        }
    }
}
