/*
 * Shows the payment methods the rider can add, wires the chosen one's input form to a shared save
 * button, and submits it through AddPaymentMethodViewModel. onCreate binds the views, sets up the
 * SEPA sheet, starts loading the methods and fetches commuter-benefit bins when the intent has
 * none. onPaymentMethodsLoaded fills the list with this activity as the selection listener. Each
 * selection records selectedPaymentMethod, which onSaveBilling later reads. The public outcome
 * methods log analytics, restore the progress overlay and save button, and then either show an
 * error or refetch the account and finish with a result intent. The inherited paymentMethods and
 * paymentsLoaded are shared state fed into every analytics log.
 */
package via.rider.activities;

import javax.inject.Inject;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

import hinwech.neumunster.R;
import kotlin.Unit;

import via.analytics.events.EventType;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.analytics.logs.billing.CreditCardBillingLog;
import via.rider.analytics.logs.billing.AddPaymentBlockerLog;
import via.rider.analytics.logs.billing.AddPaymentCardAnalyticsEvent;
import via.rider.analytics.logs.billing.GooglePayScanLog;
import via.rider.analytics.logs.billing.PaymentMethodSelectedLog;
import via.rider.analytics.logs.billing.PaymentMethodsLoadedLog;
import via.rider.analytics.logs.billing.BillingAnalyticsEventDetails;
import via.rider.analytics.logs.billing.PaymentSuccessLog;
import via.rider.components.CustomTextView;
import via.rider.components.payment.BankInfoInputView;
import via.rider.components.payment.GenericPaymentMethodView;
import via.rider.components.payment.VoucherInputView;
import via.rider.components.payment.WalletInputView;
import via.rider.components.payment.addpaymentmethod.AvailablePaymentMethodsView;
import via.rider.components.payment.addpaymentmethod.PaymentMethodSelectionListener;
import via.rider.components.payment.creditcard.CreditCard;
import via.rider.components.payment.creditcard.CreditCardFormView;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.features.payments.CreditCardScanRequestUseCase;
import via.rider.features.payments.models.PaymentMethodKey;
import via.rider.features.payments.providers.PaymentClientsContainer;
import via.rider.features.payments.sepa.ui.SepaBottomSheet;
import via.rider.features.payments.sepa.viewmodel.SepaViewModel;
import via.rider.features.payments.viewmodel.AddPaymentMethodViewModel;
import via.rider.features.payments.providers.PaymentCardScanner;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.error.CannotUpdateCreditCardError;
import via.rider.frontend.error.RiderMissingCPFError;
import via.rider.frontend.error.TouristMissingCPFError;
import via.rider.frontend.request.WebVerificationDetailsRequest;
import via.rider.frontend.request.CommuterBenefitsRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetCommuterBenefitsResponse;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.entity.InfraWebVerificationState;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.payments.BankAccountDetails;
import via.rider.model.payments.SepaPaymentMethod;
import via.rider.util.DialogUtils;
import via.rider.util.ProfileUtils;
import via.rider.util.AnnouncementHandler;
import via.rider.util.KeyboardVisibilityUtils;

/**
 * Lets the rider add a payment method or edit an existing one
 * (credit card, voucher, wallet, generic payment method, SEPA bank info).
 */
public abstract class EditPaymentMethodsActivity extends EditPaymentMethodsBaseActivity implements PaymentMethodSelectionListener {

    private static final ViaLogger logger = ViaLogger.getLogger(EditPaymentMethodsActivity.class);

    /**
     * Intent extra keys. The EXTRA_ ones are read from the launching intent on demand, and the
     * RESULT_ ones are written only by setResultAndFinish. EXTRA_USER_PROFILE carries a serialized
     * GetAccountResponse, and EXTRA_CARD_TO_EDIT carries a PaymentMethodDetails.
     */
    public final static String EXTRA_USER_PROFILE = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE";
    public final static String EXTRA_CARD_TO_EDIT = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_CARD_TO_EDIT";
    public final static String RESULT_EXTRA_CARD = "via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD";
    public final static String RESULT_EXTRA_IS_EDIT = "via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_IS_EDIT";
    public static final String RESULT_EXTRA_ERROR = "via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_ERROR";
    public final static String RESULT_ORIGIN_CARD = "via.rider.activities.EditPaymentMethodsActivity.RESULT_ORIGIN_CARD";
    public static final String EXTRA_PERSONA_TYPE = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_PERSONA_TYPE";
    public static final String EXTRA_PROFILE_ID = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID";
    public static final String EXTRA_ACCESS_FROM_SCREEN = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN";
    /**
     * Read as a string ArrayList by getCcBinsExtra; createIntent does not set it, so activities
     * launched that way fetch the bins from the server.
     */
    public static final String EXTRA_CC_BINS = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_CC_BINS";

    /**
     * Commuter-benefit bin prefixes, taken from EXTRA_CC_BINS or, when that is missing or empty,
     * from a CommuterBenefitsRequest. They are handed to the card form each time the credit card
     * option is selected.
     */
    private List<String> commuterBenefitBins;

    protected AvailablePaymentMethodsView paymentMethodsView;

    /**
     * Progress overlay, shown while methods load, during web verification requests and briefly
     * after a voucher link click. Every success and error path hides it again.
     */
    @Nullable
    public RelativeLayout progressLayout;

    /**
     * Hidden from accessibility services while the SEPA bottom sheet is visible, so TalkBack does
     * not read the screen behind the sheet.
     */
    protected RelativeLayout availableScreenLayout;

    private CustomTextView helpTextView;
    private RelativeLayout bottomHintLayout;
    private LinearLayout cardInfoContainer;
    private View rootView;

    /**
     * The method whose form is active. It is set on selecting a credit card, a voucher, a generic
     * wallet or a generic method. onSaveBilling dereferences it, so a save must follow such a
     * selection.
     */
    private PaymentMethodInfo selectedPaymentMethod;

    /** The logged-in rider's id for analytics, read when used; null when logged out. */
    private final Supplier<Long> accountIdSupplier = () -> {
        // The id is parsed as a decimal long. A non-numeric id such as "abc" yields null instead
        // of throwing, so the loaded-methods log is still sent.
        String userId = getUserIdUseCase.getUserId();
        try {
            return userId != null ? Long.valueOf(userId) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    };

    /**
     * Injected provider clients, passed to the view model both when loading the available methods
     * and when saving one.
     */
    @Inject
    public PaymentClientsContainer paymentProvider;

    /**
     * Created in onCreate before setupSepaBottomSheet, which reads its progress flow. Every save,
     * whether card, voucher, generic or SEPA, goes through it.
     */
    public AddPaymentMethodViewModel addPaymentMethodViewModel;

    /**
     * Bound in setupSepaBottomSheet. When editing a card, its back press finishes the activity.
     */
    private SepaBottomSheet sepaBottomSheet;
    /**
     * Stays null unless the intent has EXTRA_PROFILE_ID. If the extra is present but not a long,
     * getLongExtra yields -1. In the shown code it is only logged.
     */
    private Long profileId;

    /**
     * setOnResult registers what happens when the SEPA sheet yields a method, and setVisible(true)
     * opens the sheet for an existing SEPA method.
     */
    public SepaViewModel sepaViewModel;

    /**
     * Defaults to Billing and is overwritten in onCreate from EXTRA_ACCESS_FROM_SCREEN. It is
     * attached to every billing analytics log.
     */
    private AccessFromScreenEnum accessFromScreen =  AccessFromScreenEnum.Billing;

    /**
     * Card form listener. Each change enables the save button exactly when the card is valid, and
     * invalid input only logs a legacy event.
     */
    private CreditCardFormView.CardFilledListener cardFilledListener = new CreditCardFormView.CardFilledListener() {
        @Override
        public void onInvalidInput() {
            analyticsLogger.track(new LegacyAnalyticsEvent("Credit card is not valid.", EventType.Other, new HashMap<>()));
        }

        @Override
        public void onCardInfoChanged(CreditCard creditCard) {
            // Recomputed on every change, so editing a valid number into an invalid one disables
            // save again.
            paymentMethodsView.setSaveButtonEnabled(creditCard.isValid());
        }
    };

    /**
     * Voucher code listener. Save is enabled exactly when the code is non-empty, so "" disables it
     * and "A1" enables it.
     */
    private ActionCallback<String> codeChangeListener = new ActionCallback<String>() {
        @Override
        public void call(@Nullable String value) {
            paymentMethodsView.setSaveButtonEnabled(!TextUtils.isEmpty(value));
        }
    };

    /**
     * Deep copy of the launching intent's extras. It is taken in onCreate only while the field is
     * still null.
     */
    private Bundle extrasCopy;

    /**
     * Maps a validity flag to both the save button's enabled state and its TalkBack description,
     * so screen-reader users hear why the button is disabled.
     */
    private ActionCallback<Boolean> cardValidityCallback = new ActionCallback<Boolean>() {
        @Override
        public void call(@Nullable Boolean isValid) {
            if (isValid) {
                paymentMethodsView.setSaveButtonEnabled(true);
                paymentMethodsView.setSaveButtonEnabled(true);
                paymentMethodsView.setSaveButtonContentDescription(R.string.talkback_cc_join_enabled);
            } else {
                paymentMethodsView.setSaveButtonEnabled(false);
                paymentMethodsView.setSaveButtonContentDescription(R.string.talkback_cc_join_disabled_not_valid);
            }
        }
    };

    /**
     * Attached to the wallet and generic method forms. It enables save and announces the button as
     * enabled when all fields are valid, and otherwise disables it with the "not valid"
     * description.
     */
    private ActionCallback<Boolean> genericFieldsCallback = new ActionCallback<Boolean>() {
        @Override
        public void call(@Nullable Boolean isValid) {
            if (isValid) {
                paymentMethodsView.setSaveButtonEnabled(true);
                paymentMethodsView.setSaveButtonContentDescription(R.string.talkback_cc_join_enabled);
            } else {
                paymentMethodsView.setSaveButtonEnabled(false);
                paymentMethodsView.setSaveButtonContentDescription(R.string.talkback_cc_join_disabled_not_valid);
            }
        }
    };

    /**
     * Builds the launch intent for EditPaymentMethodsActivityKt. The persona type is always
     * PERSONAL, and because no access-from-screen or bins extras are set, the Billing default and
     * the server bins fetch apply.
     */
    public static Intent createIntent(Context context, GetAccountResponse accountResponse, PaymentMethodDetails cardToEdit, Long profileId) {
        Intent intent = new Intent(context, EditPaymentMethodsActivityKt.class);
        intent.putExtra(EXTRA_USER_PROFILE, accountResponse);
        intent.putExtra(EXTRA_CARD_TO_EDIT, cardToEdit);
        intent.putExtra(EXTRA_PROFILE_ID, profileId);
        intent.putExtra(EXTRA_PERSONA_TYPE, PersonaType.PERSONAL);
        return intent;
    }

    @Override
    public void applyWindowInsets(Insets insets) {
        // The toolbar takes the top inset, the root view the bottom one
        toolbar.setPadding(0, insets.top, 0, 0);
        rootView.setPadding(0, 0, 0, insets.bottom);
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.edit_credit_card_info_activity;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * Deserializes the extra on every call, and returns null when the intent lacks
     * EXTRA_CARD_TO_EDIT.
     */
    public PaymentMethodDetails getCardToEdit() {
        PaymentMethodDetails details;
        if (getIntent().hasExtra(EXTRA_CARD_TO_EDIT)) {
            details = (PaymentMethodDetails) getIntent().getSerializableExtra(EXTRA_CARD_TO_EDIT);
        } else {
            details = null;
        }
        return details;
    }

    @Override
    protected String getToolbarTitleKey() {
        // Key under which the repository holds the toolbar title, not the title text itself.
        return "via.rider.repository.BILLING_TOOLBAR_TITLE";
    }

    @Override
    public void onPaymentMethodSelected(@NonNull PaymentMethodInfo paymentMethodInfo, boolean isActive) {
        logger.debug("PaymentMethods: onPaymentMethodSelected: " + paymentMethodInfo.getPaymentMethodType().name() +
                " isActive = " + isActive);

        // The keyboard state is read before any focus change, so the deactivation branch hides
        // only a keyboard that was already open.
        boolean keyboardShown = KeyboardVisibilityUtils.isKeyboardShown(this);

        if (!isActive) {
            if (keyboardShown) {
                KeyboardUtils.hideKeyboard(this);
            }
            paymentMethodsView.setSaveButtonEnabled(false);
            return;
        }
        CreditCardFormView creditCardView = paymentMethodsView.getCreditCardView();
        VoucherInputView voucherView = paymentMethodsView.getVoucherView();
        BankInfoInputView bankInfoInputView = paymentMethodsView.getBankInfoInputView();
        WalletInputView walletInputView = paymentMethodsView.getWalletInputView();
        // Generic forms are looked up by the server-side method type, since several generic
        // methods can share one local type.
        GenericPaymentMethodView genericPaymentMethodView = paymentMethodsView.getGenericPaymentMethodView(paymentMethodInfo.getServerPaymentMethodType());

        // Detaching all listeners first stops a previously selected form from toggling the single
        // shared save button.
        clearListeners(creditCardView, voucherView, bankInfoInputView, walletInputView, genericPaymentMethodView);
        switch (paymentMethodInfo.getPaymentMethodType()) {
            case CREDIT_CARD:
                selectedPaymentMethod = paymentMethodInfo;
                if (creditCardView != null) {
                    creditCardView.showCardNumberKeyboard();
                    //Check CTA state
                    paymentMethodsView.setSaveButtonEnabled(creditCardView.getCreditCard().isValid());
                    // The listeners are attached after the initial save state is set, so later
                    // edits keep it current.
                    setupCreditCardView(paymentMethodInfo, creditCardView);
                }
                break;
            case VOUCHER:
                selectedPaymentMethod = paymentMethodInfo;
                if (voucherView != null) {
                    // With a screen reader on, the code field gets focus without raising the
                    // keyboard.
                    if (AccessibilityUtils.isVoiceOverEnabled()) {
                        voucherView.focusCodeInput();
                    } else {
                        voucherView.focusCodeInputWithKeyboard();
                    }
                    //Check CTA state
                    paymentMethodsView.setSaveButtonEnabled(!TextUtils.isEmpty(voucherView.getVoucherCode()));
                    setupVoucherView(paymentMethodInfo, voucherView);
                }
                break;
            case WALLET:
                // Only the GENERIC_WALLET provider has its own wallet form. Any other wallet
                // provider falls through to the generic case.
                if (paymentMethodInfo.getPaymentProviderType() == PaymentProviderType.GENERIC_WALLET) {
                    selectedPaymentMethod = paymentMethodInfo;
                    if (walletInputView != null) {
                        walletInputView.focusFirstField();
                        //Check CTA state
                        paymentMethodsView.setSaveButtonEnabled(walletInputView.areFieldsValid());
                        setWalletListener(walletInputView);
                    }
                    break;
                }
                // Other wallets are handled like a generic payment method
            case GENERIC_PAYMENT_METHOD: {
                selectedPaymentMethod = paymentMethodInfo;
                if (genericPaymentMethodView != null) {
                    genericPaymentMethodView.focusFirstField();
                    //Check CTA state
                    paymentMethodsView.setSaveButtonEnabled(genericPaymentMethodView.areFieldsValid());
                    setGenericListener(genericPaymentMethodView);
                } else {
                    // No form exists for this method, so there is nothing to fill in. The server's
                    // type and provider replace the local ones, when they resolve to non-null,
                    // before the method is submitted as new.
                    if (ObjectUtils.resolveOrNull(() -> paymentMethodInfo.getServerPaymentMethodType()) != null) {
                        paymentMethodInfo.setPaymentMethodType(paymentMethodInfo.getServerPaymentMethodType());
                    }
                    if (ObjectUtils.resolveOrNull(() -> paymentMethodInfo.getServerPaymentProviderType()) != null) {
                        paymentMethodInfo.setPaymentProviderType(paymentMethodInfo.getServerPaymentProviderType());
                    }
                    submitPaymentMethod(false, paymentMethodInfo, null, null, null, null);
                }
                break;
            }
            // These methods need no input and are submitted as new right away.
            // selectedPaymentMethod is left unchanged.
            case GOOGLE_PAY:
                submitPaymentMethod(false, paymentMethodInfo, null, null, null, null);
                break;
            case CASH:
            case NRCC:
            case OPAL_PAY:
            case PAYPAL:
                submitPaymentMethod(false, paymentMethodInfo, null, null, null, null);
                break;
            // Any other type leaves the listeners detached and the save button as it was.
            default:
                break;
        }
    }

    /**
     * Null views are skipped, so callers may pass forms the list does not contain.
     */
    private void clearListeners(CreditCardFormView creditCardView, VoucherInputView voucherView, BankInfoInputView bankInfoInputView, WalletInputView walletInputView, GenericPaymentMethodView genericPaymentMethodView) {
        if (voucherView != null) {
            voucherView.setCodeChangeListener(null);
        }
        if (creditCardView != null) {
            creditCardView.setCardFilledListener(null);
        }
        if (bankInfoInputView != null) {
            bankInfoInputView.setBankInfoFilledListener(null);
        }
        if (walletInputView != null) {
            walletInputView.setGenericFieldsChangeListener(null);
        }
        if (genericPaymentMethodView != null) {
            genericPaymentMethodView.setGenericFieldsChangeListener(null);
        }
    }

    /**
     * The wallet and generic forms share genericFieldsCallback, since both report a single
     * all-fields-valid flag.
     */
    private void setGenericListener(GenericPaymentMethodView genericPaymentMethodView) {
        if (genericPaymentMethodView != null) {
            genericPaymentMethodView.setGenericFieldsChangeListener(genericFieldsCallback);
        }
    }

    private void setWalletListener(WalletInputView walletInputView) {
        if (walletInputView != null) {
            walletInputView.setGenericFieldsChangeListener(genericFieldsCallback);
        }
    }

    /**
     * Editing is decided by whether the extra is present, not by its value.
     */
    public boolean isEditingCard() {
        return getIntent().hasExtra(EXTRA_CARD_TO_EDIT);
    }

    @Override
    protected void onPaymentSuccess(PaymentCardScanner.ScanResult.ScanSuccess scanSuccess) {
        // paymentsLoaded becomes true only if the card form exists to receive the scan results.
        // The scan log records that flag either way.
        super.onPaymentSuccess(scanSuccess);
        CreditCardFormView creditCardView = paymentMethodsView.getCreditCardView();
        if (creditCardView != null) {
            paymentsLoaded = true;
            creditCardView.setGooglePayScanResults(scanSuccess);
        }
        AnalyticsEntryPoint.get().analyticsTracker().track(new GooglePayScanLog(paymentsLoaded));
    }

    /**
     * The first argument re-reads the access screen from the intent, while the later argument
     * passes the field set in onCreate.
     */
    public void trackPaymentMethodSelected(@NonNull PaymentMethodInfo paymentMethodInfo, boolean isActive, String selectedOptionWithinPM) {
        AccessFromScreenEnum afse = getAccessFromScreen();
        AnalyticsEntryPoint.get().analyticsTracker().track(new PaymentMethodSelectedLog(afse.getValue(), paymentMethods, paymentMethodInfo, paymentsLoaded, accessFromScreen, isActive, selectedOptionWithinPM));

    }

    /**
     * Applies the same rule as onCreate: the intent extra if present, otherwise Billing.
     */
    private AccessFromScreenEnum getAccessFromScreen() {
        return getIntent().hasExtra(EXTRA_ACCESS_FROM_SCREEN)
                ? (AccessFromScreenEnum) (getIntent()
                .getSerializableExtra(EXTRA_ACCESS_FROM_SCREEN))
                : AccessFromScreenEnum.Billing;
    }


    public void trackCardValidation(@NonNull PaymentMethodInfo paymentMethodInfo, CreditCard creditCard) {
        // The zip is logged as the literal string "null" when resolveOrElse cannot resolve it.
        AnalyticsEntryPoint.get().analyticsTracker().track(new CreditCardBillingLog("Billing", paymentMethods, paymentMethodInfo,
                paymentsLoaded, accessFromScreen, creditCard.isBillingZipEnabled(), ObjectUtils.resolveOrElse(()->creditCard.getBillingZip().toString(), "null")));
    }

    /**
     * The same credit_card_validation log as above, for a save that reports only whether the zip
     * code is enforced and the zip itself.
     */
    public void trackCardValidation(@NonNull PaymentMethodInfo paymentMethodInfo, boolean isZipCodeEnforced, String zipCode) {
        AnalyticsEntryPoint.get().analyticsTracker().track(new CreditCardBillingLog("Billing", paymentMethods, paymentMethodInfo,
                paymentsLoaded, accessFromScreen, isZipCodeEnforced, zipCode));
    }

    /**
     * Logs the success with the card number only for credit cards and the code only for vouchers;
     * other types send "". The commuter flag is true only when the response holds a
     * commuter-benefit card.
     */
    public void onAddCardSuccess(AddEditCreditCardResponse addCreditCardResponse, String number, PaymentMethodForInit req, PaymentMethodInfo paymentMethodInfo) {

        // pmType is null when req or its method cannot be resolved. That null passes both checks
        // below, so the account refetch path is taken.
        PaymentMethodType pmType = ObjectUtils.resolveOrElse(() -> req.getPaymentMethod(), null);
        trackBillingEvent(PaymentMethodType.CREDIT_CARD.equals(pmType) ? number : "",
                PaymentMethodType.VOUCHER.equals(pmType) ? req.getVoucherCode() : "",
                addCreditCardResponse.getCreditCard() != null && addCreditCardResponse.getCreditCard().isCommuterBenefit(),
                "Success", paymentMethodInfo, "onSuccess", "", "",
                ObjectUtils.resolveOrElse(()->!TextUtils.isEmpty(addCreditCardResponse.getCreditCard().getBillingZip()), false),
                ObjectUtils.resolveOrElse(() -> addCreditCardResponse.getCreditCard().getBillingZip(), "null"));

        // Google Pay and Apple Pay finish at once with isEdit false, restoring the button and
        // overlay first. Every other type refetches the account before finishing.
        if (pmType != PaymentMethodType.GOOGLE_PAY && pmType != PaymentMethodType.APPLE_PAY) {
            fetchAccountThenFinish(addCreditCardResponse, false);
        } else {
            paymentMethodsView.setSaveButtonClickable(true);
            progressLayout.setVisibility(View.GONE);

            setResultAndFinish(RESULT_OK, addCreditCardResponse, false, null);
        }
    }

    /**
     * Exposes the rider's phone details to other classes of this package.
     */
    static PhoneDetails phoneDetailsOf(EditPaymentMethodsActivity activity) {
        return activity.getPhoneDetails();
    }

    @Nullable
    private PhoneDetails getPhoneDetails() {
        if (getAccountResponseExtra() != null && getAccountResponseExtra().getRiderAccount() != null
                && getAccountResponseExtra().getRiderAccount().getRiderProfile() != null
                && getAccountResponseExtra().getRiderAccount().getRiderProfile().getContact() != null) {
            return getAccountResponseExtra().getRiderAccount().getRiderProfile().getContact().getPhoneDetails();
        }
        return null;
    }

    /**
     * Returns the account snapshot passed in at launch, not the live account, deserialized on
     * every call.
     */
    private GetAccountResponse getAccountResponseExtra() {
        GetAccountResponse accountResponse;
        if (getIntent().hasExtra(EXTRA_USER_PROFILE)) {
            accountResponse = (GetAccountResponse) getIntent().getSerializableExtra(EXTRA_USER_PROFILE);
        } else {
            accountResponse = null;
        }
        return accountResponse;
    }

    /**
     * Unlike the intent snapshot, this reads the current value of the live account flow. It
     * returns null when the data manager or the account is absent.
     */
    private RiderProfile getRiderProfile() {
        if(accountDataManager != null){
            GetAccountResponse accountResponse = accountDataManager.getAccountFlow().getValue().getValue();
            if(accountResponse != null && accountResponse.getRiderAccount() != null){
                return accountResponse.getRiderAccount().getRiderProfile();
            }
        }
        return null;
    }

    @Nullable
    private String getContactEmail() {
        if (getAccountResponseExtra() != null && getAccountResponseExtra().getRiderAccount() != null
                && getAccountResponseExtra().getRiderAccount().getRiderProfile() != null
                && getAccountResponseExtra().getRiderAccount().getRiderProfile().getContact() != null) {
            return getAccountResponseExtra().getRiderAccount().getRiderProfile().getContact().getEmail();
        }
        return null;
    }

    @Nullable
    private String getFullNameOrNull() {
        return ObjectUtils.resolveOrNull(()-> getFullName());
    }

    private String getFullName() {
        return getAccountResponseExtra().getRiderAccount().getRiderProfile().getName().getFullName();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPaymentMethodViewModel = new ViewModelProvider(this).get(AddPaymentMethodViewModel.class);

        sepaViewModel = new ViewModelProvider(this).get(SepaViewModel.class);

        rootView = findViewById(R.id.activityRootView);

        bottomHintLayout = findViewById(R.id.rlEditCcBottomHint);
        bottomHintLayout.setVisibility(View.VISIBLE);

        paymentMethodsView = findViewById(R.id.llPaymentMethods);

        availableScreenLayout = findViewById(R.id.available_payment_screen);
        cardInfoContainer = findViewById(R.id.rlCardInfoContainer);

        progressLayout = findViewById(R.id.progress_layout);

        helpTextView = findViewById(R.id.billing_help_one);
        // An edit prompts the rider to enter new info, and an add prompts for a payment method.
        helpTextView.setText(isEditingCard() ? R.string.enter_new_info : R.string.edit_cards_enter_payment_method);

        // Same rule as getAccessFromScreen, stored once so the analytics helpers can use the
        // field.
        if (getIntent().hasExtra(EXTRA_ACCESS_FROM_SCREEN)) {
            accessFromScreen =  (AccessFromScreenEnum) (getIntent().getSerializableExtra(EXTRA_ACCESS_FROM_SCREEN));
        } else {
            accessFromScreen =  AccessFromScreenEnum.Billing;
        }

        if (getIntent().hasExtra(EXTRA_PROFILE_ID)) {
            profileId = getIntent().getLongExtra(EXTRA_PROFILE_ID, -1);
        }
        logger.debug("onCreate, profileId = " + profileId);
        // Needs addPaymentMethodViewModel already created, because the sheet binds to its progress
        // flow.
        setupSepaBottomSheet();
        progressLayout.setVisibility(View.VISIBLE);

        loadPaymentMethods();

        commuterBenefitBins = getCcBinsExtra();
        // The bins are fetched only when the intent supplied none; an empty list counts as none.
        if(commuterBenefitBins == null || commuterBenefitBins.isEmpty()){
            fetchCcBins();
        }

        if(extrasCopy == null){
            // Copied only when the field is still unset.
            extrasCopy = getIntent().getExtras().deepCopy();
        }

        if(isEditingCard()) {
            // When editing, backing out of the SEPA sheet closes the whole screen instead of
            // returning to the method list.
            sepaBottomSheet.setOnBackPress(() -> finishOnBack());
        }
    }

    /**
     * Returns an empty list when the extra is absent. getStringArrayListExtra can still return
     * null, which onCreate checks for.
     */
    private List<String> getCcBinsExtra() {
        if (getIntent().hasExtra(EXTRA_CC_BINS)) {
            return getIntent().getStringArrayListExtra(EXTRA_CC_BINS);
        }
        return new ArrayList<>();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes later reads of the edit card, account snapshot and access
        // screen use the new extras. Views and fields set in onCreate keep their old values.
        setIntent(intent);
    }

    /**
     * Returns Unit so it can be passed as a Kotlin function to the SEPA sheet.
     */
    private Unit finishOnBack() {
        finish();
        return Unit.INSTANCE;
    }

    private void fetchCcBins() {
        // Offline, no request is sent and the bins stay as they were, empty.
        if (!ConnectivityUtils.isConnected(this)) {
            return;
        }
        // A failure is only logged, so the card form then receives an empty bins list.
        new CommuterBenefitsRequest(getCredentials(),
                getCityId(),
                getClientDetails(),
                response -> {
                    storeCommuterBenefitBins(response);
                },
                throwable -> logger.debug("fail to get ccbins")).send();
    }

    private void storeCommuterBenefitBins(GetCommuterBenefitsResponse response) {
        // Replaces the field with a new list instead of adding to the old one.
        commuterBenefitBins = new ArrayList<>(response.getCBBins());
    }

    private boolean onVoucherEditorAction(PaymentMethodInfo paymentMethodInfo, VoucherInputView voucherView, TextView v, int actionId, KeyEvent event) {
        // Fires on a hardware Enter key event or the IME Done action.
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {

            // Submits only when the save button is enabled, so an empty code is never sent. The
            // action is still consumed so the keyboard does not move focus.
            if (paymentMethodsView != null && paymentMethodsView.hasEnabledSaveButton()) {
                submitPaymentMethod(isEditingCard(), paymentMethodInfo, null,
                        null, voucherView.getVoucherCode(), null);
            }
            return true;
        }
        return false;
    }

    private boolean onCvvEditorAction(PaymentMethodInfo paymentMethodInfo, CreditCardFormView cardForm, TextView v, int actionId, KeyEvent event) {
        // Same trigger and rule as the voucher action, but submits the card currently in the form.
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                if (paymentMethodsView != null && paymentMethodsView.hasEnabledSaveButton()) {
                    submitPaymentMethod(isEditingCard(), paymentMethodInfo, cardForm.getCreditCard(),
                        null, null, null);
            }
            return true;
        }
        return false;
    }

    /**
     * Prefills the sheet's name and email from the live rider profile, leaving the first field
     * null. With no profile, the sheet starts blank.
     */
    private void setupSepaBottomSheet() {
        sepaBottomSheet = findViewById(R.id.sepa_bottomsheet);
        sepaBottomSheet.setProgressFlow(addPaymentMethodViewModel.getProgressVisible());
        sepaBottomSheet.initView();
        RiderProfile rp = getRiderProfile();
        if(rp != null ){
            sepaBottomSheet.setInitialDefaultValuesModel(new BankAccountDetails(null,
                    rp.getName() != null ? rp.getName().getFullName() : null,
                    rp.getContact() != null ? rp.getContact().getEmail() : null
            ));
        }

        // Sheet visibility changes are forwarded so the screen behind it can be hidden from
        // accessibility services.
        sepaBottomSheet.setOnModalBottomSheetVisibleForAccessibility(
                isBottomSheetVisible -> onBottomSheetVisible(isBottomSheetVisible));
    }

    /**
     * NO_HIDE_DESCENDANTS removes the whole layout subtree from accessibility while the sheet is
     * up, and YES restores it.
     */
    private Unit onBottomSheetVisible(Boolean isBottomSheetVisible) {
        if(isBottomSheetVisible){
            //disable accessibility
            availableScreenLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }else{
            //enable accessibility
            availableScreenLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
        return Unit.INSTANCE;
    }

    /**
     * Saves nothing itself; it registers the callback the SEPA view model runs with the entered
     * method. The persona is read once here, so the callback uses the persona active at
     * registration time.
     */
    private void saveSepaPaymentMethod(@NonNull PaymentMethodInfo paymentMethodInfo) {

        PersonaInfo personaInfo = ProfileUtils.getActivePersona();
        if (personaInfo == null) {
            logger.error("mustn't attempt to save sepa payment method without persona");
            return;
        }
        sepaViewModel.setOnResult(paymentMethod -> savePaymentMethodWithPersona(paymentMethodInfo, personaInfo, paymentMethod));
    }

    /**
     * Without an active persona, nothing is saved. Card display details are built only when a card
     * is given, and the card being edited, if any, is always passed so the view model can update
     * it.
     */
    private void submitPaymentMethod(boolean isEdit, PaymentMethodInfo paymentMethodInfo, @Nullable CreditCard creditCard,
                                     String number, String voucherCode, SepaPaymentMethod bankAccountDetails) {
        PersonaInfo personaInfo = ProfileUtils.getActivePersona();
        if (personaInfo == null) {
            logger.error("mustn't attempt to save payment method info without persona");
            return;
        }
        addPaymentMethodViewModel.savePaymentMethodInfo(
                this,
                isEdit,
                paymentMethodInfo,
                creditCard,
                creditCard != null ? buildViewableCardDetails(creditCard) : null,
                voucherCode,
                bankAccountDetails,
                getCardToEdit(),
                personaInfo.getPersonaId(),
                paymentProvider,
                false
        );
    }

    /**
     * The save button is made unclickable before dispatching, and the success and error handlers
     * make it clickable again. Vouchers are always submitted as new, even when editing.
     */
    public void onSaveBilling(View v) {
        logger.debug("EditPaymentMethod: save payment method = " + selectedPaymentMethod.getPaymentMethodType().name());
        paymentMethodsView.setSaveButtonClickable(false);
        switch (selectedPaymentMethod.getPaymentMethodType()) {
            case WALLET: {
                WalletInputView walletInputView = paymentMethodsView.getWalletInputView();
                if (walletInputView != null) {
                    // The form returns a method info carrying the values the rider entered, which
                    // is submitted instead of selectedPaymentMethod.
                    PaymentMethodInfo paymentMethodInfo = walletInputView.getUpdatedPaymentMethodInfo();
                    submitPaymentMethod(isEditingCard(), paymentMethodInfo, null,
                            null, null, null);
                }
                break;
            }
            case GENERIC_PAYMENT_METHOD: {
                GenericPaymentMethodView genericPaymentMethodView = paymentMethodsView.getGenericPaymentMethodView(selectedPaymentMethod.getServerPaymentMethodType());
                if (genericPaymentMethodView != null) {
                    PaymentMethodInfo paymentMethodInfo = genericPaymentMethodView.getUpdatedPaymentMethodInfo();
                    submitPaymentMethod(isEditingCard(), paymentMethodInfo, null,
                            null, null, null);
                }
                break;
            }
            case VOUCHER:
                VoucherInputView voucherView = paymentMethodsView.getVoucherView();
                if (voucherView != null) {
                    submitPaymentMethod(false, selectedPaymentMethod, null,
                            null, voucherView.getVoucherCode(), null);
                }
                break;
            case CREDIT_CARD:
                CreditCardFormView creditCardView = paymentMethodsView.getCreditCardView();
                if (creditCardView != null) {
                    // Card and SEPA saves also disable the save button for that provider and type
                    // key, beyond making it unclickable.
                    paymentMethodsView.setSaveButtonEnabledFor(new PaymentMethodKey(selectedPaymentMethod.getPaymentProviderType(),
                            selectedPaymentMethod.getPaymentMethodType()), false);
                    submitPaymentMethod(isEditingCard(), selectedPaymentMethod, creditCardView.getCreditCard(),
                            null, null, null);

                }
                break;
            case SEPA:
                BankInfoInputView bankView = paymentMethodsView.getBankInfoInputView();
                if (bankView != null) {
                    paymentMethodsView.setSaveButtonEnabledFor(new PaymentMethodKey(selectedPaymentMethod.getPaymentProviderType(),
                            selectedPaymentMethod.getPaymentMethodType()), false);
                    submitPaymentMethod(isEditingCard(), selectedPaymentMethod, null,
                            null, null, bankView.getPaymentMethodInfo());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rethrowing dispatches on the error's type. CannotUpdateCreditCardError shows its message in
     * an alert, and other API errors use the shared error display. Both paths restore the button
     * and overlay first.
     */
    public void onEditCardError(APIError error) {
        try {
            throw error;
        } catch (CannotUpdateCreditCardError cannotUpdateError) {
            paymentMethodsView.setSaveButtonClickable(true);
            progressLayout.setVisibility(View.GONE);
            DialogUtils.showAlertWithListener(this, error.getMessage(), this::onCcErrorDismiss);
        } catch (APIError apiError) {
            paymentMethodsView.setSaveButtonClickable(true);
            progressLayout.setVisibility(View.GONE);
            showApiError(apiError, this::onGenericErrorDismiss);
        }
    }

    /**
     * Dismissing the error dialog makes the save button clickable, so the rider can retry.
     */
    private void onGenericErrorDismiss(DialogInterface dialogInterface, int i) {
        paymentMethodsView.setSaveButtonClickable(true);
    }

    private void onCcErrorDismiss(DialogInterface dialogInterface, int i) {
        paymentMethodsView.setSaveButtonClickable(true);
    }

    /**
     * Wraps AddPaymentCardAnalyticsEvent with the screen fixed as "Billing" and the shared method
     * list, load flag and access screen.
     */
    private void trackBillingEvent(String cardNumber, String voucherCode, boolean isCommuterBenefit, String outcome, PaymentMethodInfo paymentMethodInfo,
                                   String error, String reason, String code, boolean billingZipToggleEnabled, String billingZip) {
        AnalyticsEntryPoint.get().analyticsTracker().track(new AddPaymentCardAnalyticsEvent(false, isCommuterBenefit, outcome, error, reason, code,
                cardNumber, voucherCode, "Billing", paymentMethods, paymentMethodInfo, paymentsLoaded, accessFromScreen, false, billingZipToggleEnabled, billingZip));
    }

    private void trackSuccessEvent(PaymentMethodInfo paymentMethodInfo, PaymentMethodForInit req, String number, boolean isCommuterBenefit, String outcome, String voucherCode, boolean billingZipToggleEnabled, String billingZip) {
        // Same fields as the add event, with the error reason fixed to "onSuccess" and empty
        // reason and code.
        AnalyticsEntryPoint.get().analyticsTracker().track(new PaymentSuccessLog(false, isCommuterBenefit, outcome, "onSuccess", "", "", number, voucherCode,
                "Billing", paymentMethods, paymentMethodInfo, paymentsLoaded, accessFromScreen, false, billingZipToggleEnabled, billingZip));
    }

    private void trackPaymentBlocker(String blocker, PaymentMethodType pmType, String whatHappened, String userResponse) {
        // Logs the blocker, the access screen, the method's server name, what was shown and how
        // the rider responded.
        AnalyticsEntryPoint.get().analyticsTracker().track(new BillingAnalyticsEventDetails("add_pm_blocker", blocker, accessFromScreen.getValue(), pmType.getServerName(), whatHappened, userResponse));
    }

    public void onAddCardError(APIError error, String number, PaymentMethodForInit req, PaymentMethodInfo paymentMethodInfo) {
        // Logs the failure with the server's frontend error code and the zip from the sent card
        // details, falling back to false and "null" when those details are absent.
        PaymentMethodType pmType = ObjectUtils.resolveOrElse(() -> req.getPaymentMethod(), null);
        trackBillingEvent(PaymentMethodType.CREDIT_CARD.equals(pmType) ? number : "",
                PaymentMethodType.VOUCHER.equals(pmType) ? req.getVoucherCode() : "",
                req.getCreditCardDetails() != null && ObjectUtils.resolveOrElse(()-> req.getCreditCardDetails().getViewableCardDetails().isCommuterBenefit(), false), "Fail", paymentMethodInfo,
                "onError", "server", error.getFrontendError(), ObjectUtils.resolveOrElse(()->!TextUtils.isEmpty(req.getCreditCardDetails().getViewableCardDetails().getBillingZip()), false),
                ObjectUtils.resolveOrElse(() -> req.getCreditCardDetails().getViewableCardDetails().getBillingZip(), "null"));
        // The button and overlay are restored before any dialog, so the rider can retry after
        // dismissing it.
        paymentMethodsView.setSaveButtonClickable(true);
        progressLayout.setVisibility(View.GONE);

        logger.warning(EditPaymentMethodsActivity.class.getSimpleName() + ".requestAddCreditCard.onErrorAddCreditCard", error);
        // A missing CPF for a rider starts the verification flow, a missing CPF for a tourist
        // shows the server's announcement dialog, and any other error uses the generic display.
        if(error instanceof RiderMissingCPFError){
            handleMissingCpfError(error, pmType);
        } else if(error instanceof TouristMissingCPFError) {
            AnnouncementHandler.showApiErrorDialog(this, error, accessFromScreen.getValue(),
                    pmType.getServerName());
        } else{
            showApiError(error, null);
        }
    }

    private void handleMissingCpfError(APIError error, PaymentMethodType pmType) {
        // Without an announcement there is nothing to show or verify, so a generic server error
        // alert is shown.
        if(error == null || error.getAnnouncement() == null) {
            DialogUtils.showAlert(this, getString(via.rider.infra.R.string.error_server));
            return;
        }
        Announcement announcement = error.getAnnouncement();
        logger.debug("onErrorAddCreditCard" + announcement.getBody());
        // The blocker is logged once when shown. The dialog callbacks then log the rider's choice:
        // confirm adds the CPF, and dismiss goes back.
        AnalyticsEntryPoint.get().analyticsTracker().track(new AddPaymentBlockerLog("add_pm_blocker",
                "cpf_needed", accessFromScreen.getValue(), pmType.getServerName()));

        AnnouncementHandler.handleAnnouncementWithAccess(this, error.getAnnouncement(),  new DefaultAnnouncementDialog.AnnouncementDialogListener() {
            @Override
            public void onConfirm() {
                openWebVerification(announcement.getWebViewState(), pmType);
                trackPaymentBlocker("cpf_needed", pmType, "add_cpf", "confirm");
            }

            @Override
            public void onDismiss() {
                trackPaymentBlocker("cpf_needed", pmType, "ok", "back");
            }
        }, progressLayout, AccessFromScreenEnum.Account);
    }

    /**
     * The overlay stays up until the request answers. The environment and stage come from the
     * announcement's web view state.
     */
    private void openWebVerification(InfraWebVerificationState webViewState, PaymentMethodType pmType) {
        progressLayout.setVisibility(View.VISIBLE);

        new WebVerificationDetailsRequest(
                getClientDetails(),
                webViewState.getEnv(),
                getCityId(),
                webViewState.getStage(),
                LocaleUtils.getLocale(this),
                null,
                error -> onWebVerificationError(error),
                response -> onWebVerificationResponse(pmType, response)
        ).send();

    }

    private void onWebVerificationResponse(PaymentMethodType pmType, WebVerificationResponse webVerificationResponse) {

        progressLayout.setVisibility(View.GONE);
        // Both the page URL and the success redirect URL are needed. If either is empty, only a
        // server error alert is shown.
        if (TextUtils.isEmpty(webVerificationResponse.getUrl()) ||  TextUtils.isEmpty(webVerificationResponse.getSuccessRedirectUrl())) {
            logger.warning("VerificationResponse: no URLs specified");
            DialogUtils.showAlert(this, getString(via.rider.infra.R.string.error_server));
            return;
        }
        logger.debug("VerificationResponse: opening web verification page");

        // Opens the verification page with request code 50 for the result.
        startActivityForResultWithAnimation(new WebVerificationCallback(this, this, WebVerificationActivity.class, webVerificationResponse, pmType), 50);
    }

    private void onWebVerificationError(APIError apiError) {
        progressLayout.setVisibility(View.GONE);
        showApiError(apiError, null);
    }

    /**
     * The card's last four digits stand in for the number in the log. The flow finishes as an edit
     * after refetching the account.
     */
    public void onSaveCardSuccess(AddEditCreditCardResponse addCreditCardResponse, PaymentMethodForInit req, PaymentMethodInfo paymentMethodInfo) {
        String number = ObjectUtils.resolveOrNull(() -> addCreditCardResponse.getCreditCard().getLastFourDigits());
        trackSuccessEvent(paymentMethodInfo, req, number, (boolean) ObjectUtils.resolveOrElse(()->addCreditCardResponse.getCreditCard().isCommuterBenefit(), false), "Success", PaymentMethodType.VOUCHER.equals(req.getPaymentMethod()) ? req.getVoucherCode() : "",
                (boolean) ObjectUtils.resolveOrElse(()->!TextUtils.isEmpty(addCreditCardResponse.getCreditCard().getBillingZip()), false),
                ObjectUtils.resolveOrElse(() -> addCreditCardResponse.getCreditCard().getBillingZip(), "null"));
        paymentMethodsView.setSaveButtonClickable(true);
        progressLayout.setVisibility(View.GONE);

        fetchAccountThenFinish(addCreditCardResponse, true);
    }

    private void fetchAccountThenFinish(AddEditCreditCardResponse addCreditCardResponse, boolean isEdit) {
        // Both callbacks finish with the saved card, so a failed account refresh is only logged
        // and does not block the result.
        requestAccount(true,
                account -> onAccountReceived(addCreditCardResponse, isEdit, account),
                error -> onAccountError(addCreditCardResponse, isEdit, error),
                null);
    }

    private void onAccountError(AddEditCreditCardResponse addCreditCardResponse, boolean isEdit, APIError error) {
        logger.warning("EditPaymentActivity: can't get account.", error);
        finishCardSaved(addCreditCardResponse, isEdit);
    }

    private void onAccountReceived(AddEditCreditCardResponse addCreditCardResponse, boolean isEdit, GetAccountResponse getAccountResponse) {
        logger.debug("EditPaymentActivity: account received.");
        finishCardSaved(addCreditCardResponse, isEdit);
    }

    /**
     * Restores the button and overlay, then returns RESULT_OK with the saved card.
     */
    private void finishCardSaved(AddEditCreditCardResponse addCreditCardResponse, boolean isEdit) {
        paymentMethodsView.setSaveButtonClickable(true);
        progressLayout.setVisibility(View.GONE);
        setResultAndFinish(RESULT_OK, addCreditCardResponse, isEdit, null);
    }

    /**
     * A card response takes precedence over the error; an error is attached only when there is no
     * response. For example, a successful edit returns RESULT_EXTRA_CARD, RESULT_ORIGIN_CARD and
     * RESULT_EXTRA_IS_EDIT true.
     */
    private void setResultAndFinish(int when, AddEditCreditCardResponse savedCreditCardResponse, boolean isEditing, APIError error) {
        Intent intent = new Intent();
        if (savedCreditCardResponse != null) {
            intent.putExtra(RESULT_EXTRA_CARD, savedCreditCardResponse);
        } else if(error != null) {
            intent.putExtra(RESULT_EXTRA_ERROR, error);
        }
        if (getCardToEdit() != null) {
            intent.putExtra(RESULT_ORIGIN_CARD, getCardToEdit());
        }
        intent.putExtra(RESULT_EXTRA_IS_EDIT, isEditing);
        setResult(when, intent);
        finish();
    }

    /**
     * The SEPA result callback saves with no card or voucher data, only the bank method from the
     * sheet. It returns Unit for the Kotlin callback.
     */
    private Unit savePaymentMethodWithPersona(PaymentMethodInfo pmInfo, PersonaInfo personaInfo, SepaPaymentMethod paymentMethod) {
        addPaymentMethodViewModel.savePaymentMethodInfo(
                this,
                isEditingCard(),
                pmInfo,
                null,
                null,
                null,
                paymentMethod,
                getCardToEdit(),
                personaInfo.getPersonaId(),
                paymentProvider,
                false
        );
        return Unit.INSTANCE;
    }

    /**
     * The name comes from the intent snapshot, and the zip only when the billing zip toggle is on.
     * The id and default flag come from the card being edited, so a new card gives a null id and
     * false.
     */
    private ViewableCardDetails buildViewableCardDetails(@NonNull CreditCard creditCard) {
        return new ViewableCardDetails(
                getAccountResponseExtra() != null ? getAccountResponseExtra().getRiderAccount().getRiderProfile().getName() : null,
                creditCard.isBillingZipEnabled() ? creditCard.getBillingZip().toString() : null,
                creditCard.getCardTypeValue(),
                getCardToEdit() != null ? getCardToEdit().getId() : null,
                getCardToEdit() != null && getCardToEdit().isDefault(),
                creditCard.getLastFourDigits(),
                null,
                false,
                null,
                null
        );
    }

    private void loadPaymentMethods() {
        // Uses this activity as the context and the injected provider clients.
        addPaymentMethodViewModel.loadAvailablePaymentMethods(this, paymentProvider);
    }

    public void onPaymentMethodsLoaded(@Nullable List<PaymentMethodInfo> paymentMethodInfoList, @Nullable Throwable throwable) {
        paymentMethods = paymentMethodInfoList; //must be before tracking
        // Logged before the empty check, so a failed load is also logged with a null or empty
        // list.
        AnalyticsEntryPoint.get().analyticsTracker().track(new PaymentMethodsLoadedLog(hasZipRequiredCard(paymentMethods),
                accountIdSupplier.get(), paymentMethods, accessFromScreen
        ));

        // A null or empty list hides the form. With no throwable, a dialog explains that nothing
        // can be added and finishes the screen when dismissed; otherwise the API error is shown.
        if (ListUtils.isEmpty(paymentMethodInfoList)) {
            cardInfoContainer.setVisibility(View.GONE);
            if(throwable == null) {
                DialogUtils.showAlertWithListener(this, getString(R.string.add_payment_method_error), this::onCancelDialog);
            } else{
                showApiError(throwable, null);
            }
        } else {
            // The SEPA result callback is registered both when adding and when editing; when
            // editing a SEPA method, the SEPA sheet is also shown. It uses the first SEPA entry in
            // the list.
            {
                PaymentMethodInfo paymentMethodInfo = null;
                for (PaymentMethodInfo pmInfo : paymentMethodInfoList) {
                    if (pmInfo.getPaymentMethodType().equals(PaymentMethodType.SEPA)) {
                        paymentMethodInfo = pmInfo;
                        break;
                    }
                }
                if (paymentMethodInfo != null) {
                    saveSepaPaymentMethod(paymentMethodInfo);
                    if (getCardToEdit() != null && getCardToEdit().getPaymentMethod() == PaymentMethodType.SEPA) {
                        sepaViewModel.setVisible(true);
                    }
                }
            }
            // Passes this activity as the selection listener, plus the name and email for forms
            // that prefill them.
            paymentMethodsView.setPaymentMethods(
                    paymentMethodInfoList,
                    this,
                    getFullNameOrNull(),
                    getContactEmail());
            cardInfoContainer.setVisibility(View.VISIBLE);
        }
        // Hidden in both branches, ending the loading state started in onCreate.
        progressLayout.setVisibility(View.GONE);
    }

    private void onCancelDialog(DialogInterface dialogInterface, int i) {
        // Closes the screen, since there is no method to add.
        finish();
    }

    private void setupVoucherView(PaymentMethodInfo paymentMethodInfo, @Nullable VoucherInputView voucherView) {
        if (voucherView == null) {
            return;
        }
        // Done or Enter in the code field submits when save is enabled, as the save button would.
        voucherView.setOnEditorActionListener((v, actionId, event) ->
                onVoucherEditorAction(paymentMethodInfo, voucherView, v, actionId, event));
        voucherView.setCodeChangeListener(codeChangeListener);
        voucherView.setVoucherLinkClickListener(link -> {
            onVoucherLinkClick(voucherView, link);
        });
    }

    /**
     * An empty link is ignored. Otherwise the click is logged, the keyboard hidden and the
     * purchase page opened. The overlay is hidden after 500 ms whether or not the page has loaded.
     */
    private void onVoucherLinkClick(VoucherInputView voucherInputView, String link) {
        logger.debug("EditPaymentMethod: voucher link click");
        if (!TextUtils.isEmpty(link)) {
            HashMap<String, String> event = new HashMap<>();
            event.put("purchase_link", link);
            analyticsLogger.track(new LegacyAnalyticsEvent("purchase_voucher_link", EventType.Transaction, event));
            progressLayout.setVisibility(View.VISIBLE);
            KeyboardUtils.hideKeyboard(this);
            startActivityWithAnimation(new VoucherPurchaseCallback(this, this, GenericWebViewActivity.class, link, voucherInputView));
            ActivityUtil.scheduleOnMainThread(this::hideProgress, 500L);
        }
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    private void setupCreditCardView(PaymentMethodInfo paymentMethodInfo, @Nullable CreditCardFormView cardForm) {
        if (cardForm == null) {
            return;
        }

        // A new scan use case is built on each selection from the inherited SDK client and
        // tracker.
        CreditCardScanRequestUseCase creditCardScanRequestUseCase = new CreditCardScanRequestUseCase(
                this,
                paymentSdkClient,
                analyticsTracker
        );
        cardForm.setCreditCardScanRequestUseCase(creditCardScanRequestUseCase);
        // Receives whatever bins are loaded at selection time, possibly still empty if the fetch
        // has not finished.
        cardForm.setCommuterBenefitBins(commuterBenefitBins);
        cardForm.setCardFilledListener(cardFilledListener);
        // Done or Enter in the CVV field submits the card when save is enabled.
        cardForm.setOnEditListenerToCvv((v, actionId, event) ->
                onCvvEditorAction(paymentMethodInfo, cardForm, v, actionId, event));
    }
}
