package via.rider.activities;

import javax.inject.Inject;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hinwech.neumunster.R;
import via.rider.account.data_manager.AccountManager;
import via.rider.account.use_case.LogOutUseCase;
import via.rider.adapters.ProfilePaymentAdapter;
import via.rider.features.common.viewmodel.ProgressViewModel;
import via.rider.features.delete_account.usecase.ShowDeleteAccountAnnouncementUseCase;
import via.rider.features.delete_account.viewmodel.DeleteAccountViewModel;
import via.rider.features.authentication.domain.GetUserIdUseCase;
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;
import via.rider.features.delete_account.repository.DeleteAccountRepository;
import via.rider.features.heartbeat.HeartbeatInfoRepository;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.ProfileUtils;

/**
 * The rider's account screen: photo, name, phone and email of the signed-in rider (each opens its
 * editor), the rider's profiles (each opens its profile editor), links to change the password and
 * the payment method, to delete the account (when the city offers it), and the logout button.
 * <p>
 * The fields below are set by ProfileActivity_MembersInjector when the context becomes available.
 */
public class ProfileActivity extends ProfileActivityInjector {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(ProfileActivity.class);

    @Inject
    public DeleteAccountRepository deleteAccountRepository;
    @Inject
    public GetUserIdUseCase getUserIdUseCase;
    @Inject
    public IsUserJwtAuthenticatedUseCase jwtDomainUseCase;
    @Inject
    public LogOutUseCase logOutUseCase;
    @Inject
    public HeartbeatInfoRepository heartbeatManager;

    private View progressBar;
    private ProgressViewModel progressViewModel;
    @Nullable
    private RiderProfile shownProfile;

    @Override
    public int getLayoutRes() {
        return R.layout.profile;
    }

    /** The profile layout has no toolbar of its own. */
    @Override
    public int getToolbarId() {
        return 0;
    }

    @Override
    protected String getScreenName() {
        return "profile";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = findViewById(R.id.progress_bar);
        setupAvatar(savedInstanceState);
        bindAccount(AccountManager.get().getData().getAccountResponse());

        findViewById(R.id.change_password_link).setOnClickListener(v ->
                startActivityWithAnimation(new Intent(this, ChangePasswordActivity.class)));
        findViewById(R.id.llPaymentMethod).setOnClickListener(v ->
                startActivityWithAnimation(new Intent(this, ChangePaymentMethodActivity.class)));
        findViewById(R.id.btnLogout).setOnClickListener(v -> onLogoutClicked());
        findViewById(R.id.llName).setOnClickListener(v -> editAccountInfo(EditAccountInfoActivity.EditFieldsType.NAME));
        findViewById(R.id.llPhoneNumber).setOnClickListener(v -> editAccountInfo(EditAccountInfoActivity.EditFieldsType.PHONE));
        findViewById(R.id.llEmail).setOnClickListener(v -> editAccountInfo(EditAccountInfoActivity.EditFieldsType.EMAIL));
        ((RecyclerView) findViewById(R.id.rvProfiles)).setLayoutManager(new LinearLayoutManager(this));

        progressViewModel = new ViewModelProvider(this).get(ProgressViewModel.class);
        progressViewModel.isInProgress().observe(this, inProgress -> progressBar.setVisibility(inProgress ? View.VISIBLE : View.GONE));
        View deleteAccount = findViewById(R.id.tvDeleteAccount);
        deleteAccount.setVisibility(new ViewModelProvider(this).get(DeleteAccountViewModel.class).hasDeleteAccountAnnouncement() ? View.VISIBLE : View.GONE);
        deleteAccount.setOnClickListener(v -> new ShowDeleteAccountAnnouncementUseCase().showDeleteAccountAnnouncement(this, progressViewModel));
    }

    /** Back from an editor, the account shows as it now is. */
    @Override
    protected void onResume() {
        super.onResume();
        bindAccount(AccountManager.get().getData().getAccountResponse());
    }

    private void editAccountInfo(EditAccountInfoActivity.EditFieldsType type) {
        startActivityWithAnimation(new Intent(this, EditAccountInfoActivity.class)
                .putExtra("via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE", type)
                .putExtra("via.rider.activities.EditAccountActivity.EXTRA_RIDER_PROFILE", shownProfile));
    }

    /**
     * Shows the rider's name, phone and email, and the default payment method of the rider's personal
     * profile (its name and last four digits); missing parts are left empty.
     */
    private void bindAccount(@Nullable GetAccountResponse accountResponse) {
        RiderAccount riderAccount = accountResponse != null ? accountResponse.getRiderAccount() : null;
        RiderProfile riderProfile = riderAccount != null ? riderAccount.getRiderProfile() : null;
        PersonName name = riderProfile != null ? riderProfile.getName() : null;
        ContactDetails contact = riderProfile != null ? riderProfile.getContact() : null;
        shownProfile = riderProfile;

        setText(R.id.tvName, name != null ? name.getFullName() : null);
        setText(R.id.cell_phone, contact != null ? contact.getPhone() : null);
        setText(R.id.tvEmail, contact != null ? contact.getEmail() : null);
        PaymentMethodDetails paymentMethod = ProfileUtils.getPersonaPaymentMethod(ProfileUtils.findPersonaByType(PersonaType.PERSONAL));
        setText(R.id.tvCardName, ProfileUtils.getPaymentMethodDisplayName(paymentMethod));
        setText(R.id.tvCardDigits, paymentMethod != null && paymentMethod.getViewableCardDetails() != null ? paymentMethod.getViewableCardDetails().getLastFourDigits() : null);
        ((RecyclerView) findViewById(R.id.rvProfiles)).setAdapter(new ProfilePaymentAdapter(this, ProfileUtils.getProfileItems(true), true,
                item -> ProfileUtils.openProfileEditor(this, item, true)));
    }

    private void setText(int viewId, @Nullable String text) {
        View view = findViewById(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setText(text != null ? text : "");
        }
    }

    /**
     * Logs the rider out; the progress stays up until the logout flow leaves this screen, and the
     * button cannot be pressed twice meanwhile. A logout that fails is logged and can be tried again.
     */
    private void onLogoutClicked() {
        LOGGER.info("Logout pressed");
        findViewById(R.id.btnLogout).setEnabled(false);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        ProfileActivityKtKt.logoutRequest(this).invokeOnCompletion(error -> {
            if (error != null) {
                LOGGER.error("Logout failed", error);
                runOnUiThread(() -> {
                    findViewById(R.id.btnLogout).setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                });
            }
            return kotlin.Unit.INSTANCE;
        });
    }
}
