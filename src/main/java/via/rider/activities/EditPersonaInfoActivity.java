/*
 * Lets the rider change the email of one persona, received as an intent extra, and hands the new
 * email back to the calling screen. A text watcher enables the action button only while the field
 * holds an email that differs from the persona's current one. A click checks connectivity and
 * sends an UpdatePersonaRequest built from the stored persona with only the email replaced. On
 * success the returned personas go into AccountManager and the activity finishes with RESULT_OK.
 * On failure the progress overlay is hidden and the error is shown, or the rider is logged out on
 * an AuthError.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import androidx.core.graphics.Insets;

import hinwech.neumunster.R;
import via.rider.account.data_manager.AccountManager;
import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.TextWatcherAdapter;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.UpdatePersonaRequest;
import via.rider.frontend.response.UpdatePersonaResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.util.DialogUtils;
import via.rider.util.ProfileUtils;

/**
 * The Edit persona info activity.
 */
public class EditPersonaInfoActivity extends ToolbarActivity {
    private static final ViaLogger logger = ViaLogger.getLogger(EditPersonaInfoActivity.class);

    /**
     * The button which saves all changes done on edit profile.
     */
    protected CustomButton actionButton;
    /**
     * The Root view.
     */
    private View rootView;
    /**
     * The title field.
     */
    private CustomTextView titleView;
    /**
     * Email edit text view.
     */
    private CustomEditText emailEditText;
    /**
     * Progress layout.
     */
    private View progressLayout;
    /**
     * The Data manager.
     */
    private AccountManager dataManager;
    /**
     * The saved persona info.
     */
    private PersonaInfo personaInfo;
    /**
     * The original email.
     */
    private String originalEmail;
    /**
     * -1 means the caller passed no card; submitEmailUpdate then falls back to the persona's
     * stored default payment method.
     */
    private long selectedCardId = -1;

    /**
     * Listener to email changes, enables "Submit" button on email changed and changed to not equal to original email.
     */
    private TextWatcherAdapter emailWatcher = new TextWatcherAdapter() {

        @Override
        public void afterTextChanged(Editable s) {
            boolean enable = emailEditText.getText().toString().trim().length() > 0 && !emailEditText.getText().toString().equals(originalEmail);
            actionButton.setEnabled(enable);
        }
    };

    /**
     * Has the DialogInterface.OnClickListener shape so it can be handed to the connection-error
     * dialog, and re-enables the action button when that dialog's button is pressed.
     */
    private void enableActionButton(DialogInterface dialog, int which) {
        actionButton.setEnabled(true);
    }

    /**
     * With no connection only the error dialog is shown, and no request is sent.
     */
    private void onActionClick(View v) {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionErrorWithListener(this, this::enableActionButton);
            return;
        }

        submitEmailUpdate();
    }

    /**
     * Stores the persona list returned by the server, then puts the entered email under the
     * EXTRA_EMAIL key so the caller can display it.
     */
    private void onUpdateSuccess(UpdatePersonaResponse response) {
        dataManager.updatePersonas(response.getPersonas());
        progressLayout.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_EMAIL", emailEditText.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The progress overlay is hidden first; rethrowing the error lets the catch clauses pick the
     * handling by subtype, with AuthError logging the rider out and any other APIError shown as a
     * dialog.
     */
    private void onUpdateError(APIError error) {
        progressLayout.setVisibility(View.GONE);
        try {
            throw error;
        } catch (AuthError authError) {
            AuthErrorHandler.handleLogout(this, authError);
        } catch (APIError e) {
            showApiError(error, null);
        }
    }

    @Override
    public void applyWindowInsets(Insets rootInsets) {
        // The top system inset goes to the toolbar and the bottom inset to the root view, so
        // neither the toolbar nor the content sits under the system bars.
        toolbar.setPadding(0, rootInsets.top, 0, 0);
        rootView.setPadding(0, 0, 0, rootInsets.bottom);
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.edit_account_activity;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar_edit_account;
    }

    /**
     * Submit email change.
     */
    public void submitEmailUpdate() {
        // Without a persona from the intent nothing happens: no progress overlay and no request.
        if (personaInfo != null) {
            progressLayout.setVisibility(View.VISIBLE);

            long defaultPaymentMethodId = selectedCardId;
            if (defaultPaymentMethodId == -1) {
                defaultPaymentMethodId = ProfileUtils.getDefaultPaymentMethodIdForPersona(personaInfo.getPersonaId());
            }

            // Only the email comes from the field; the persona id, type, autorenew and autorefill
            // flags are copied unchanged.
            PersonaInfo personaInfoForUpdate = new PersonaInfo(personaInfo.getPersonaId(), emailEditText.getText().toString(), defaultPaymentMethodId, personaInfo.getPersonaType(),
                    personaInfo.isAutorenew(), personaInfo.isAutorefill());

            new UpdatePersonaRequest(getCredentials(),
                    getCityId(), getClientDetails(), personaInfoForUpdate, null, this::onUpdateSuccess, this::onUpdateError)
                    .send();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = AccountManager.get();

        // Both extras are optional; a missing persona leaves the field empty and makes submitting
        // a no-op.
        if (getIntent().hasExtra("via.rider.activities.EditAccountActivity.EXTRA_PERSONA_INFO")) {
            personaInfo = (PersonaInfo) getIntent().getSerializableExtra("via.rider.activities.EditAccountActivity.EXTRA_PERSONA_INFO");
        }

        if (getIntent().hasExtra("via.rider.activities.EditAccountActivity.EXTRA_SELECTED_CARD_ID")) {
            selectedCardId = getIntent().getLongExtra("via.rider.activities.EditAccountActivity.EXTRA_SELECTED_CARD_ID", -1);
        }

        rootView = findViewById(R.id.activityRootView);
        emailEditText = findViewById(R.id.etEmail);
        emailEditText.addTextChangedListener(emailWatcher);
        progressLayout = findViewById(R.id.progress_layout);
        actionButton = findViewById(R.id.btnAction);
        titleView = findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.profile_edit_email));
        // submit item update listener
        if (actionButton != null) {
            // Guarded because the button is looked up by id in a layout shared through
            // getLayoutRes.
            actionButton.setOnClickListener(this::onActionClick);
        }

        if (personaInfo != null) {
            originalEmail = personaInfo.getEmail();
            // setText already fires emailWatcher, which leaves the button disabled because the
            // text equals originalEmail; the explicit setEnabled(false) below covers the same
            // state.
            emailEditText.setText(originalEmail);
            actionButton.setEnabled(false);
            findViewById(R.id.email).setVisibility(View.VISIBLE);
            // Puts the cursor after the pre-filled email.
            emailEditText.setSelection(emailEditText.getText().length());
        }
    }
}
