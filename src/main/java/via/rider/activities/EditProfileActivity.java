/*
 * Shows one persona's settings: its type icon and name, its email and its payment methods, and for
 * a non-personal persona, when several personas exist, a remove button. Tapping the email row
 * opens EditPersonaInfoActivity with request code 26 and the selected payment method id; a
 * RESULT_OK reply updates the shown email and reloads the persona. The remove button shows a
 * confirm dialog, whose confirmation sends a DeletePersonaRequest; success stores the returned
 * personas, tracks an analytics event and finishes with RESULT_OK. A keyboard listener, added in
 * onCreate and removed in onDestroy, swaps the real and fake remove buttons while the keyboard is
 * shown.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;

import hinwech.neumunster.R;
import via.analytics.events.EventType;
import via.rider.account.data_manager.AccountManager;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.components.CustomTextView;
import via.rider.dialog.ProfileConfirmDialog;
import via.rider.features.payments.activity.BasePaymentMethodsActivityKT;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.InvalidPersona;
import via.rider.frontend.request.DeletePersonaRequest;
import via.rider.frontend.response.DeletePersonaResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.utils.ActivityUtil;
import via.rider.util.DialogUtils;
import via.rider.util.KeyboardVisibilityUtils;
import via.rider.util.ProfileUtils;

/**
 * Edit Profile screen. <br/>
 * Shows the profile name and icon, the profile email, the payment methods
 * that can be selected and, for a non-personal profile when several profiles exist,
 * a 'Remove Profile' button at the bottom.
 */
public class EditProfileActivity extends BasePaymentMethodsActivityKT implements KeyboardVisibilityUtils.KeyboardListener {
    private ImageView profileLogoView;
    private CustomTextView profileNameView;
    private CustomTextView emailView;
    //card section related views
    private CustomTextView paymentDescriptionView;
    /**
     * The real button stays INVISIBLE, keeping its space, while the fake one is shown; it becomes
     * visible only while the keyboard is up.
     */
    private View removeProfileButton;
    private View removeProfileFakeButton;
    /**
     * Created once in onCreate and reused for every remove click.
     */
    private ProfileConfirmDialog removeProfileDialog;
    private final AccountManager personaDataManager = AccountManager.get();

    private void onDeleteProfileSuccess(DeletePersonaResponse response) {
        personaDataManager.updatePersonas(response.getPersonas());
        // The analytics properties are fixed strings, the same for every deleted persona.
        eventTracker.track(new LegacyAnalyticsEvent("delete_profile_success", EventType.Other,  new HashMap<String, String>() {
            {
                put("profile_type", "Business");
                put("payment_type", "Credit Card");
            }
        }));
        progressLayout.setVisibility(View.GONE);
        setResult(RESULT_OK);
        finish();
    }

    private void onDeleteProfileError(APIError error) {
        progressLayout.setVisibility(View.GONE);
        eventTracker.track(new LegacyAnalyticsEvent("delete_profile_failure", EventType.Other, new HashMap<String, String>() {{
            put("profile_type", "Business");
            put("error_description", error.getMessage());
        }}));

        // The catch order matters: AuthError and InvalidPersona must be caught before the general
        // APIError clause, or they would fall into it.
        try {
            throw error;
        } catch (AuthError authError) {
            AuthErrorHandler.handleLogout(this, authError);
        } catch (InvalidPersona invalidPersona) {
            // An InvalidPersona with an empty message, for example "", shows the generic server
            // error text instead.
            DialogUtils.showTitledAlert(this, null,
                    TextUtils.isEmpty(error.getMessage()) ? getString(via.rider.infra.R.string.error_server) : error.getMessage(), getString(via.rider.infra.R.string.got_it));
        } catch (APIError apiError) {
            showApiError(error, null);
        }
    }

    /**
     * Called by removeProfileDialog when the rider confirms.
     */
    private void onRemoveConfirmed() {
        deleteProfile();
    }

    /**
     * The selected payment method id travels along, so EditPersonaInfoActivity sends it as the
     * default payment method; -1 makes that screen use the persona's stored default. Request code
     * 26 is the one matched in onActivityResult.
     */
    private void openEditPersona(View view) {
        Intent intentEditProfile = new Intent(this, EditPersonaInfoActivity.class);
        intentEditProfile.putExtra("via.rider.activities.EditAccountActivity.EXTRA_PERSONA_INFO", personaInfo);
        intentEditProfile.putExtra("via.rider.activities.EditAccountActivity.EXTRA_SELECTED_CARD_ID", selectedPaymentMethodId);
        startActivityForResultWithAnimation(intentEditProfile, 26);
    }

    /**
     * Shows the fake 'Remove Profile' button and hides the real one.
     */
    private void showRemoveProfileButton() {
        // Restores the keyboard-hidden state: the fake button is shown and the real one is
        // INVISIBLE.
        findViewById(R.id.btnRemoveProfileFake).setVisibility(View.VISIBLE);
        findViewById(R.id.btnRemoveProfile).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSelectedPaymentMethodChanged(long selectedPaymentMethodId) {
        // Remembered so that openEditPersona passes the current choice.
        this.selectedPaymentMethodId = selectedPaymentMethodId;
    }

    @Override
    public void refreshPaymentView(){

    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.profile_edit_layout;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public ProfileUtils.ProfilesFlow getProfilesFlow() {
        return profilesFlow;
    }

    @Override
    protected boolean isKitInitRequired() {
        return false;
    }

    /**
     * Delete current profile
     */
    public void deleteProfile() {
        // No persona means nothing to delete; the progress overlay stays hidden and no request is
        // sent.
        if (personaInfo != null) {
            progressLayout.setVisibility(View.VISIBLE);

            new DeletePersonaRequest(getCredentials(),
                    getCityId(),
                    getClientDetails(),
                    personaInfo.getPersonaId(),
                    this::onDeleteProfileSuccess,
                    this::onDeleteProfileError
            ).send();
        }
    }

    @Override
    public boolean shouldShowDefaults() {
        return true;
    }

    @Override
    public boolean onVisibilityChanged(boolean visible, int heightDiff) {
        // Uses the same condition as onCreate, so the buttons are swapped only when the remove
        // button exists at all.
        if (profilesFlow != null && profilesFlow.getPersonalType() != PersonaType.PERSONAL && ProfileUtils.hasMultiplePersonas()) {
            // changes button source if keyboard visible
            if (visible) {
                findViewById(R.id.btnRemoveProfileFake).setVisibility(View.GONE);
                findViewById(R.id.btnRemoveProfile).setVisibility(View.VISIBLE);
                // changes back after a short delay
            } else {
                // Restoring the fake button is delayed 100 ms rather than done at once.
                ActivityUtil.scheduleOnMainThread(this::showRemoveProfileButton, 100L);
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 26 is the request code used by openEditPersona.
        if ((requestCode == 26) && (resultCode == RESULT_OK)) {
            if (data.hasExtra("via.rider.activities.EditAccountActivity.EXTRA_EMAIL")) {
                emailView.setText(data.getStringExtra("via.rider.activities.EditAccountActivity.EXTRA_EMAIL"));

                if (personaInfo != null) {
                    // Reloads the persona by id, so later email edits and deleteProfile work from
                    // the updated data.
                    personaInfo = ProfileUtils.findPersonaById(personaInfo.getPersonaId());
                }
            }
        }

        // Called for every request code so the base class still handles its own results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // binding data
        profileLogoView = findViewById(R.id.ivProfileLogo);
        profileNameView = findViewById(R.id.tvProfileName);
        emailView = findViewById(R.id.tvEmail);
        //card section related views
        paymentDescriptionView = findViewById(R.id.tvPaymentMethodsDescription);
        paymentDescriptionView.setText(getString(R.string.edit_cards_select_card));
        removeProfileButton = findViewById(R.id.btnRemoveProfile);
        removeProfileFakeButton = findViewById(R.id.btnRemoveProfileFake);
        cardsRecyclerView.setNestedScrollingEnabled(false);

        // The icon and name come from the persona type, so nothing is shown when no flow is set.
        if (profilesFlow != null) {
            profileLogoView.setImageResource(profilesFlow.getPersonalType().getPrimaryStatesIconId());
            profileNameView.setText(profilesFlow.getPersonalType().getTextId());
            ProfileUtils.tagProfileNameView(profileNameView);

            // Only a non-personal persona, when more than one persona exists, can be removed; the
            // fake button is shown first and the real one is kept INVISIBLE.
            if (profilesFlow.getPersonalType() != PersonaType.PERSONAL && ProfileUtils.hasMultiplePersonas()) {
                removeProfileFakeButton.setVisibility(View.VISIBLE);
                removeProfileButton.setVisibility(View.INVISIBLE);
            } else {
                removeProfileFakeButton.setVisibility(View.GONE);
                removeProfileButton.setVisibility(View.GONE);
            }
        }

        if (personaInfo != null) {
            emailView.setText(personaInfo.getEmail());
        }


        //init remove profile dialog.
        removeProfileDialog = new ProfileConfirmDialog(this, this::onRemoveConfirmed);
        // Not cancelable, so the back key does not dismiss the dialog; the rider must pick one of
        // its buttons.
        removeProfileDialog.setCancelable(false);

        // Must be paired with the removeListener call in onDestroy.
        KeyboardVisibilityUtils.addListener(this, this);

        findViewById(R.id.llEmail).setOnClickListener(this::openEditPersona);
    }

    /**
     * Removes the keyboard visibility listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreate.
        KeyboardVisibilityUtils.removeListener(this);
    }

    /**
     * Shows "Do you want to Remove this Profile" dialog
     * which will be handled in the onRemoveConfirmed method
     * if users want to remove the profile
     */
    public void removeProfile(View v) {
        // The click is tracked even when the dialog is not shown.
        eventTracker.track(new LegacyAnalyticsEvent("delete_profile_click", EventType.Other, new HashMap<String, String>() {
            {
                put("profile_type", "Business");
            }
        }));

        // Skips showing the dialog while the activity is finishing or while it is already on
        // screen.
        if (!isFinishing() && removeProfileDialog != null && !removeProfileDialog.isShowing()) {
            removeProfileDialog.show();
        }
    }
}
