package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import hinwech.neumunster.R;
import via.rider.AppComponent;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.features.heartbeat.HeartbeatInfoRepository;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.ChoosePersonaRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.util.DialogUtils;
import via.rider.util.ProfileUtils;

/**
 * Base activity for activities where you can switch profile and pay by profile's default
 * payment method. <br/>
 * Contains default view for payment section.
 *
 * @see ProfilePaymentView
 */
public abstract class BaseProfilePaymentActivity extends BasePaymentActivity {
    private static final ViaLogger logger = ViaLogger.getLogger(BaseProfilePaymentActivity.class);
    /**
     * This is resolved once per instance at construction. It is used only for the heartbeat state
     * logged on a profile switch.
     */
    private HeartbeatInfoRepository heartbeatHandler = AppComponent.getInstance().getHeartBeatHandler();
    protected ProfilePaymentView profilePaymentView;
    protected View paymentView;

    private View.OnClickListener paymentMethodClickListener;
    private View.OnClickListener profileSelectionClickListener;

    /**
     * The listeners are created once, so the getters always return the same instances.
     */
    public BaseProfilePaymentActivity() {
        paymentMethodClickListener = this::onProfileSelectionClick;
        profileSelectionClickListener = this::onPaymentMethodClick;
    }


    /**
     * on persona type changed
     * @param type the current persona type
     */
    public abstract void onPersonaTypeChanged(PersonaType type);


    /**
     *  refresh profile list after choose profile request
     * @param choosedPersona  the current persona
     * @param response  the response of choose persona
     */
    private void onPersonaChosen(PersonaInfo choosedPersona, ChoosePersonaResponse response) {
        // Selection is re-enabled on both success and error, so the view is never left locked.
        profilePaymentView.enableProfileSelection();
        // Personas are stored before the refresh, so the view binds the newly chosen active
        // persona.
        ProfileUtils.setPersonas(response.getPersonas());
        refreshProfileView();
        // The type comes from the persona that was requested, captured before the call, not
        // re-read from the cache.
        onPersonaTypeChanged(choosedPersona.getPersonaType());
    }

    /**
     * on choose persona request error handler
     * @param error the error
     */
    private void onPersonaChooseError(APIError error) {
        // Selection is re-enabled before the error is dispatched, whatever its type.
        profilePaymentView.enableProfileSelection();
        try {
            throw error;
        } catch (AuthError authError) {
            AuthErrorHandler.handleLogout(this, authError);
        } catch (APIError e) {
            showApiError(error, null);
        }
    }

    /**
     * On profile selection click handler, opens the profile selector
     * @param v the pressed view
     */
    private void onProfileSelectionClick(View v) {
        // With no connection, only the error dialog is shown and the selector is not opened.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionError(this);
            return;
        }
        openProfileSelector();
    }

    /**
     * on Payment method click handler
     * @param v the pressed view
     */
    private void onPaymentMethodClick(View v) {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionError(this);
            return;
        }

        switchToOtherPersona();
    }

    /**
     * Returns true, if payment componen should be displayed
     * @return true if payment componen should be displayed
     */
    protected boolean isPaymentSectionEnabled() {
        return true;
    }

    /**
     * Refresh the credit card name for current persona; shows "add payment method"
     * when the current persona has no default payment method
     */
    private void refreshCreditCardName() {
        PersonaInfo currentPersona = ProfileUtils.getActivePersona();
        // With no active persona, or no card found for its default id, the view falls back to "add
        // payment method".
        PaymentMethodDetails currentCard = currentPersona != null ? ObjectUtils.resolveOrNull(() -> ProfileUtils.findPaymentMethodById(currentPersona.getDefaultPaymentMethodId())) : null;

        if (currentCard == null) {
            // set default
            profilePaymentView.setCreditCardName(getString(R.string.add_payment_method));
            profilePaymentView.setCreditCardIconVisibility(View.GONE);
            profilePaymentView.setCorporateCCVisible(false);
        } else {
            // Only the icon is toggled here; the card name is not set in this branch.
            profilePaymentView.setCreditCardIconVisibility(View.VISIBLE);
        }
    }

    /**
     * switch to another persona if exists
     */
    public void switchToOtherPersona() {
        PersonaInfo currentPersona = ProfileUtils.getActivePersona();
        PersonaInfo nextPerson = ProfileUtils.getNextPersona();
        // This does nothing when there is no other persona; no loading state and no request.
        if (nextPerson != null) {
            profilePaymentView.showLoading();
            ProfileUtils.logProfileSwitch(currentPersona, nextPerson, getAccessFromScreen(), heartbeatHandler.getHeartbeatInfo().getRideStatus());
            // The persona is captured in the lambda, so the success callback handles the persona
            // that was requested.
            new ChoosePersonaRequest(getCredentials(),
                    getCityId(),
                    getClientDetails(), nextPerson.getPersonaId(), response -> onPersonaChosen(nextPerson, response), this::onPersonaChooseError).send();
        }
    }

    @NonNull
    protected View.OnClickListener getPaymentMethodClickListener() {
        return paymentMethodClickListener;
    }

    @NonNull
    protected View.OnClickListener getProfileSelectionClickListener() {
        return profileSelectionClickListener;
    }


    protected abstract AccessFromScreenEnum getAccessFromScreen();

    /**
     * open profile selector dialog, for changing current profile
     */
    public void openProfileSelector() {
        ProfileUtils.openPaymentMethodEditor(this, getAccessFromScreen(), false, findViewById(R.id.progress_layout));
    }

    /**
     * callback on profile visibility changed
     */
    protected abstract void onProfileVisibilityChanged(boolean isVisible);

    /**
     * Binds personas to profile dialog, and updates the profile view according to current active flow
     */
    public void refreshProfileView() {
        boolean shouldShowProfile = ProfileUtils.bindActiveProfile(this, profilePaymentView, false, true,
                false, isPaymentSectionEnabled());
        profilePaymentView.setVisibility(shouldShowProfile ? View.VISIBLE : View.GONE);

        if (shouldShowProfile) {
            //enable/disable payment.
            //payment method is enabled only for a personal profile.
            PersonaInfo persona = ProfileUtils.getActivePersona();
            // The payment method can be changed only for a personal profile; with no active
            // persona it is disabled.
            boolean enable = persona != null && persona.getPersonaType().equals(PersonaType.PERSONAL);
            profilePaymentView.setPaymentMethodEnabled(enable);
        }
        // Subclasses are told about visibility on every refresh, including when the profile view
        // is hidden.
        onProfileVisibilityChanged(shouldShowProfile);
        refreshCreditCardName();
    }

    protected void showAnnouncement(Announcement announcement) {
        DialogUtils.showAnnouncement(this, announcement, DefaultAnnouncementDialog.AnnouncementType.SKIP_BILLING_PURCHASE, null,
                findViewById(R.id.progress_layout));
    }

    /**
     * Returns whether should refresh profile view on activity resume or not
     * @return true if should refresh profile view on activity resume, false - in other cases
     */
    protected abstract boolean shouldRefreshOnResume();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("onActivityResult()");
        if (requestCode == 14) {
            if (resultCode == RESULT_OK) {
                // The card result is only read for request code 14 with RESULT_OK, and only when
                // the extra is present.
                if ((data != null) && data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD")) {
                    DialogUtils.showAlert(BaseProfilePaymentActivity.this, ((AddEditCreditCardResponse) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD")).getMessage());
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // binding profile
        profilePaymentView = findViewById(R.id.profilePaymentView);
        paymentView = findViewById(R.id.paymentView);
        // The views must be bound first; these calls dereference profilePaymentView.
        profilePaymentView.setProfileSelectionClickListener(getProfileSelectionClickListener());
        profilePaymentView.setPaymentMethodClickListener(getPaymentMethodClickListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refresh happens only when an active persona exists and the subclass opts in.
        if (ProfileUtils.getActivePersona() != null
                && shouldRefreshOnResume()) {
            refreshProfileView();
        }
    }

}
