/*
 * Builds a vertical list of payment methods. setPaymentMethods splits the input into expandable
 * and flat methods by type, or by the presence of dynamic fields for generic methods. It first
 * adds the expandable ones, credit cards first, each wrapped in an ExpandablePaymentMethodView
 * around its input form. After them come an optional delimiter, a spacer and the flat buttons.
 * Every user choice reaches the PaymentMethodSelectionListener as the method plus whether its form
 * is open. Save buttons found inside the forms are kept in a map, and the setSaveButton methods
 * act on that map. The getters search the children for a given form type.
 */
package via.rider.components.payment.addpaymentmethod;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.lifecycle.ViewTreeViewModelStoreOwner;

import hinwech.neumunster.R;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.rider.components.CustomButton;
import via.rider.components.payment.BankInfoInputView;
import via.rider.components.payment.GenericPaymentMethodView;
import via.rider.components.payment.VoucherInputView;
import via.rider.components.payment.WalletInputView;
import via.rider.components.payment.creditcard.CreditCardFormView;
import via.rider.features.payments.models.PaymentMethodKey;
import via.rider.features.payments.sepa.viewmodel.SepaViewModel;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.util.ProfileUtils;

/**
 * this component will create the view for a list of provided Payment methods.
 * <pre>
 * <h2>RULES:</h2>
 * * The components are divided to expandable and flat "select" buttons.
 * * Credit cards are listed first among the expandable components.
 * * If there are at most three components in total, the first expandable is expanded.
 * * If there is only one expandable component and no buttons, only the expandable will be viewed as extended (no check box).
 *
 * </pre>
 */
public class AvailablePaymentMethodsView extends LinearLayout {

    /**
     * Set by setPaymentMethods; notifySelection skips reporting while it is still null.
     */
    private PaymentMethodSelectionListener selectionListener;
    /**
     * Allows at most one delimiter across both add passes of a single setPaymentMethods call.
     */
    private boolean delimiterAdded;

    /**
     * Created lazily from the view tree's store owner and shared by every SEPA row of this view.
     */
    private SepaViewModel sepaViewModel;
    /**
     * Keyed by provider and method type; a second method with the same pair replaces the earlier
     * button.
     */
    private Map<PaymentMethodKey, CustomButton> saveButtons;

    public AvailablePaymentMethodsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvailablePaymentMethodsView(@NonNull Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AvailablePaymentMethodsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Expandable rows must be added before the buttons, because addButtonMethods reads
     * delimiterAdded and the child count left by the first pass. Example: one credit card plus
     * Google Pay gives 2 methods in total, so the card is the first of at most three and opens
     * with its checkbox shown, a delimiter follows it because buttons remain, and then come the
     * spacer and the Google Pay button.
     */
    public void setPaymentMethods(@NonNull List<PaymentMethodInfo> paymentMethods, @NonNull PaymentMethodSelectionListener listener, String color, String colorSelected) {
        this.selectionListener = listener;
        List<PaymentMethodInfo> expandableMethods = filterByExpandability(paymentMethods, true);
        List<PaymentMethodInfo> buttonMethods = filterByExpandability(paymentMethods, false);

        delimiterAdded = false;
        addExpandableMethods(expandableMethods, buttonMethods, color, colorSelected);
        addButtonMethods(expandableMethods, buttonMethods);
    }

    /**
     * Keys with no registered button are ignored.
     */
    public void setSaveButtonEnabledFor(PaymentMethodKey key, boolean enabled) {
        CustomButton saveButton = saveButtons.get(key);
        if (saveButton != null) {
            saveButton.setEnabled(enabled);
        }
    }

    @Nullable
    public BankInfoInputView getBankInfoInputView() {
        // Returns the first match, either a direct child of that class or the form wrapped in an
        // expandable row.
        View bankInfoView = findChildView(BankInfoInputView.class);
        return bankInfoView != null ? ((BankInfoInputView) bankInfoView) : null;
    }

    @Nullable
    public CreditCardFormView getCreditCardView() {
        View creditCardFormView = findChildView(CreditCardFormView.class);
        return creditCardFormView != null ? ((CreditCardFormView) creditCardFormView) : null;
    }

    @Nullable
    public VoucherInputView getVoucherView() {
        View voucherView = findChildView(VoucherInputView.class);
        return voucherView != null ? ((VoucherInputView) voucherView) : null;
    }

    @Nullable
    public WalletInputView getWalletInputView() {
        View walletInputView = findChildView(WalletInputView.class);
        return walletInputView != null ? ((WalletInputView) walletInputView) : null;
    }

    @Nullable
    public GenericPaymentMethodView getGenericPaymentMethodView(PaymentMethodType paymentMethodType) {
        // Several generic forms can exist, so the match also requires the wrapper's server payment
        // method type to equal the requested one.
        View genericPaymentMethodView = findChildViewByType(GenericPaymentMethodView.class, paymentMethodType);
        return genericPaymentMethodView != null ? ((GenericPaymentMethodView) genericPaymentMethodView) : null;
    }

    public void setSaveButtonClickable(boolean clickable) {
        // Acts on every registered save button; with an empty map these loops do nothing.
        for (CustomButton saveButton : saveButtons.values()) {
            saveButton.setClickable(clickable);
        }
    }

    public void setSaveButtonContentDescription(String description) {
        for (CustomButton saveButton : saveButtons.values()) {
            saveButton.setContentDescription(description);
        }
    }

    public void setSaveButtonContentDescription(int resId) {
        for (CustomButton saveButton : saveButtons.values()) {
            saveButton.setContentDescription(getResources().getString(resId));
        }
    }

    public void setSaveButtonEnabled(boolean enabled) {
        for (CustomButton saveButton : saveButtons.values()) {
            saveButton.setEnabled(enabled);
        }
    }

    public boolean hasEnabledSaveButton() {
        // True as soon as any one registered save button is enabled.
        for (CustomButton saveButton : saveButtons.values()) {
            if (saveButton.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * {@link #setPaymentMethods(List, PaymentMethodSelectionListener, String, String)}
     * divides the payment methods between expandable and flat ones.
     * this method will add all the expandable.
     * <p>
     * RULE: The expandable (other than SEPA) is expanded if
     * it is the only expandable && ListUtils.isEmpty(buttonMethods)
     * totalMethodTypes <= 3 && index == 0
     * <p>
     */
    private void addExpandableMethods(final List<PaymentMethodInfo> expandableMethods, final List<PaymentMethodInfo> buttonMethods, String color, String colorSelected) {
        if (!ListUtils.isEmpty(expandableMethods)) {
            // The copy keeps the caller's list unreordered; List.sort is stable, so only credit
            // cards move to the front and the rest keep their input order.
            List<PaymentMethodInfo> sorted = new ArrayList<>(expandableMethods);
            sorted.sort((m1, m2) -> {
                if (m1.getPaymentMethodType() == PaymentMethodType.CREDIT_CARD && m2.getPaymentMethodType() != PaymentMethodType.CREDIT_CARD) {
                    return -1;
                } else if (m2.getPaymentMethodType() == PaymentMethodType.CREDIT_CARD && m1.getPaymentMethodType() != PaymentMethodType.CREDIT_CARD) {
                    return 1;
                } else {
                    return 0;
                }
            });
            for (int i = 0; i < sorted.size(); i++) {
                PaymentMethodInfo paymentMethod = sorted.get(i);
                ExpandablePaymentMethodView<? super View> methodView = createMethodView(paymentMethod, color, colorSelected);
                // createMethodView returns null for unsupported wallets, for generic methods
                // without fields and for other types. Such methods add no row, yet they still
                // count in sorted.size() for the branches below.
                if (methodView == null) continue;
                methodView.setPaymentMethodName(ProfileUtils.getPaymentMethodInfoName(paymentMethod));
                methodView.setLogo(paymentMethod.isGenericPaymentMethod() ? R.drawable.ic_card_generic_payment_dark : PaymentMethodResources.getDarkPaymentIcon(paymentMethod.getPaymentMethodType(), paymentMethod.getPaymentProviderType()), paymentMethod.getSmallIconUrl());
                addView(methodView);

                // Only forms whose layout contains btnSave get a save button entry.
                if (methodView.findViewById(R.id.btnSave) != null) {
                    saveButtons.put(new PaymentMethodKey(paymentMethod.getPaymentProviderType(), paymentMethod.getPaymentMethodType()), methodView.findViewById(R.id.btnSave));
                }
                if (paymentMethod.getPaymentMethodType() == PaymentMethodType.SEPA) {
                    // SEPA is never auto-expanded and gets its own click handling. A true result
                    // defers binding until the first click, when the view tree has its owners.
                    if (bindSepaViewModel(methodView)) {
                        // The retry listener tries to bind again on each click until the owners
                        // exist. A successful bind replaces this listener with onSepaClicked, so
                        // the SEPA sheet opens only from the second click onward.
                        methodView.setOnClickListener(v -> {
                            if (!bindSepaViewModel(methodView)) onSepaClicked(v);
                        });
                    }
                } else if (sorted.size() == 1 && ListUtils.isEmpty(buttonMethods)) {
                    methodView.setCheckBoxVisibility(View.GONE);
                    methodView.expand(true, false, v -> onSingleMethodToggled(paymentMethod, methodView, v));
                } else if (ListUtils.safeSize(sorted) + ListUtils.safeSize(buttonMethods) <= 3 && i == 0) {
                    methodView.setCheckBoxVisibility(View.VISIBLE);
                    methodView.setOnClickListener(v -> onPrimaryMethodClicked(methodView, paymentMethod, v));
                    methodView.expand(true, false, v -> onFirstMethodToggled(paymentMethod, methodView, v));
                } else {
                    methodView.setOnClickListener(v -> onOtherMethodClicked(methodView, paymentMethod, v));
                    methodView.setCheckBoxVisibility(View.VISIBLE);
                }
                // The description reflects the state right after the branch above, open or closed.
                setPaymentMethodViewContentDescription(methodView);

                // Because cards are sorted first, the delimiter lands right after the first credit
                // card row whenever any other row or button follows it.
                if (paymentMethod.getPaymentMethodType() == PaymentMethodType.CREDIT_CARD) {
                    if (!delimiterAdded && (sorted.size() > 1 || !ListUtils.isEmpty(buttonMethods))) {
                        addDelimiter();
                    }
                }
            }
        }
    }

    private void onSingleMethodToggled(PaymentMethodInfo paymentMethod, ExpandablePaymentMethodView<? super View> methodView, Object v) {
        notifySelection(paymentMethod, methodView.isExpanded());
    }

    private void onPrimaryMethodClicked(ExpandablePaymentMethodView<? super View> methodView, PaymentMethodInfo paymentMethod, View v) {
        selectExpandable(methodView, paymentMethod);
    }

    private void onFirstMethodToggled(PaymentMethodInfo paymentMethod, ExpandablePaymentMethodView<? super View> methodView, Object v) {
        notifySelection(paymentMethod, methodView.isExpanded());
    }

    private void onOtherMethodClicked(ExpandablePaymentMethodView<? super View> methodView, PaymentMethodInfo paymentMethod, View v) {
        selectExpandable(methodView, paymentMethod);
    }

    private void addButtonMethods(final List<PaymentMethodInfo> expandableMethods, final List<PaymentMethodInfo> buttonMethods) {
        if (!ListUtils.isEmpty(buttonMethods)) {

            // The delimiter is skipped when nothing sits above the buttons, or when the expandable
            // pass already added one.
            if (!delimiterAdded && (!ListUtils.isEmpty(expandableMethods) || getChildCount() > 0)) {
                addDelimiter();
            }

            // The spacer always separates the buttons from what precedes them.
            addSpacer();

            for (PaymentMethodInfo paymentMethod : buttonMethods) {
                // Google Pay uses its own button view; every other flat method uses
                // AddPaymentMethodButtonView. Both report the method as open when clicked.
                if (paymentMethod.getPaymentMethodType() == PaymentMethodType.GOOGLE_PAY) {
                    GooglePayButtonView googlePayButtonView = new GooglePayButtonView(getContext());
                    googlePayButtonView.bind(paymentMethod, p -> onGooglePayClicked(paymentMethod, p));
                    addView(googlePayButtonView);
                } else {
                    addView(new AddPaymentMethodButtonView(getContext(), paymentMethod, type -> this.onButtonTypeSelected(paymentMethod, type)));
                }
            }
        }
    }

    private void addSpacer() {

        // Converts 10dp to pixels using the screen density; for example, a density of 3.0 gives
        // 30px.
        int spacerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        View spacer = new View(getContext());
        spacer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, spacerHeight));
        addView(spacer);
    }

    /**
     * The selected row is made unclickable until its animated toggle finishes, so repeated taps
     * can't start overlapping animations. The other rows are collapsed with a null callback, which
     * means the listener hears only about the toggled method. When the animation ends, the row
     * becomes clickable again and its TalkBack text is updated to the new state.
     */
    private void selectExpandable(@NonNull final ExpandablePaymentMethodView<? super View> selectedView, @NonNull final PaymentMethodInfo paymentMethodInfo) {
        selectedView.setClickable(false);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child instanceof ExpandablePaymentMethodView && !child.equals(selectedView)) {
                ((ExpandablePaymentMethodView) child).collapse(true, true, null);
            }
        }
        selectedView.toggle(v -> {
            notifySelection(paymentMethodInfo, selectedView.isExpanded());
            selectedView.setClickable(true);
            setPaymentMethodViewContentDescription(selectedView);
        });
    }

    private ExpandablePaymentMethodView<? super View> createMethodView(@NonNull PaymentMethodInfo methodInfo, String color, String colorSelected) {

        // Every form starts hidden inside its wrapper; the server type is stored so
        // findChildViewByType can tell generic forms apart.
        switch (methodInfo.getPaymentMethodType()) {
            case CREDIT_CARD:
                return new ExpandablePaymentMethodView<>(new CreditCardFormView(getContext()).applyPaymentMethod(methodInfo), View.GONE, getContext(), methodInfo.getServerPaymentMethodType());
            case VOUCHER:
                return new ExpandablePaymentMethodView<>(new VoucherInputView(getContext()).applyPaymentMethod(methodInfo), View.GONE, getContext(), methodInfo.getServerPaymentMethodType());
            case SEPA:
                return new ExpandablePaymentMethodView<>(new BankInfoInputView(getContext(), methodInfo.getPaymentProviderType()).applyColors(color, colorSelected), View.GONE, getContext(), methodInfo.getServerPaymentMethodType());
            case WALLET:
                if (methodInfo.getPaymentProviderType() == PaymentProviderType.GENERIC_WALLET) {
                    return new ExpandablePaymentMethodView<>(new WalletInputView(getContext(), methodInfo), View.GONE, getContext(), methodInfo.getServerPaymentMethodType());
                }
                return null;
            case GENERIC_PAYMENT_METHOD:
                // A generic method gets a form only when its dynamic field list is non-empty, with
                // Boolean.FALSE as the fallback result of resolveOrElse.
                if ((Boolean) ObjectUtils.resolveOrElse(() -> !methodInfo.getDynamicFields().isEmpty(), Boolean.FALSE)) {
                    return new ExpandablePaymentMethodView<>(new GenericPaymentMethodView(getContext(), methodInfo), View.GONE, getContext(), methodInfo.getServerPaymentMethodType());
                }
                return null;
            default:
                return null;
        }
    }

    private void initView(@NonNull Context context) {
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        setOrientation(VERTICAL);
        // The map exists from construction, so the save-button methods work on an empty map before
        // setPaymentMethods is called.
        saveButtons = new HashMap<>();
    }

    private void notifySelection(@NonNull PaymentMethodInfo paymentMethodInfo, boolean isOpen) {
        if (selectionListener != null) {
            selectionListener.onPaymentMethodSelected(paymentMethodInfo, isOpen);
        }
    }

    private void onButtonTypeSelected(PaymentMethodInfo paymentMethod, PaymentMethodType selectedType) {
        notifySelection(paymentMethod, true);
    }

    private void onGooglePayClicked(PaymentMethodInfo paymentMethod, PaymentMethodInfo p) {
        notifySelection(paymentMethod, true);
    }

    /**
     * Returns true when either view tree owner is still missing, which tells the caller to retry
     * later. It returns false once the view model is obtained and the click listener is switched
     * to onSepaClicked.
     */
    private boolean bindSepaViewModel(ExpandablePaymentMethodView<? super View> methodView) {
        // The SEPA view model needs the view tree's store and lifecycle owners
        ViewModelStoreOwner viewModelStoreOwner = ViewTreeViewModelStoreOwner.get(this);
        LifecycleOwner lifecycleOwner = ViewTreeLifecycleOwner.get(this);
        if (viewModelStoreOwner == null || lifecycleOwner == null) {
            return true;
        }

        if (sepaViewModel == null) {
            sepaViewModel = new ViewModelProvider(viewModelStoreOwner).get(SepaViewModel.class);
        }
        methodView.setOnClickListener(this::onSepaClicked);
        return false;
    }

    private void onSepaClicked(View view) {
        // Only reached after a successful bind, so sepaViewModel is set by then.
        sepaViewModel.setVisible(true);
    }

    private void addDelimiter() {
        // Inflating without attaching lets the delimiter take layout params from this view before
        // addView adds it.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.add_payment_method_delimiter, this, false));
        delimiterAdded = true;
    }

    /**
     * returns the methods of the given list whose expandability matches the flag.
     * true -> expandable list.
     * false -> button list.
     */
    private List<PaymentMethodInfo> filterByExpandability(@NonNull List<PaymentMethodInfo> list, boolean expandable) {
        // The Observable is built from an in-memory list, so blockingGet completes on the calling
        // thread and keeps the input order.
        return Observable.fromIterable(list).filter(method -> matchesExpandability(expandable, method)).toList().blockingGet();
    }

    private boolean matchesExpandability(boolean expandable, PaymentMethodInfo method) throws Exception {
        return isExpandableMethod(method) == expandable;
    }

    /**
     * Returns true for generic payment methods with dynamic fields,
     * otherwise the payment method type decides.
     */
    private boolean isExpandableMethod(PaymentMethodInfo method) {
        // A generic method with dynamic fields is expandable whatever its type's own flag says;
        // every other method follows PaymentMethodType.isExpandable.
        if (method.getPaymentMethodType().equals(PaymentMethodType.GENERIC_PAYMENT_METHOD)
                && method.getDynamicFields() != null && !method.getDynamicFields().isEmpty()) {
            return true;
        }
        return method.getPaymentMethodType().isExpandable();
    }

    @Nullable
    private View findChildView(@NonNull Class<?> cls) {
        return findChildViewByType(cls, null);
    }

    @Nullable
    private View findChildViewByType(@NonNull Class<?> cls, PaymentMethodType paymentMethodType) {
        // Scans children in order and returns the first hit. A direct child match ignores the type
        // filter, which applies only to forms wrapped in expandable rows.
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (cls.isInstance(child)) {
                    return child;
                } else {
                    if (child instanceof ExpandablePaymentMethodView) {
                        ExpandablePaymentMethodView<?> ev = (ExpandablePaymentMethodView<?>) child;
                        if (cls.isInstance(ev.getExpandableView())) {
                            if (paymentMethodType == null) {
                                return ev.getExpandableView();
                            } else {
                                if (ev.getServerPaymentMethodType() == paymentMethodType) {
                                    return ev.getExpandableView();
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * set talkback for the different views
     */
    private void setPaymentMethodViewContentDescription(@NonNull ExpandablePaymentMethodView<? super View> view) {
        Context context = getContext();
        // Expanded means the row's checkbox is checked. The TalkBack click action then reads
        // collapse when the row is open and expand when it is closed.
        if (view.isExpanded()) {
            view.setContentDescription(context.getString(R.string.talkback_add_payment_method, view.getPaymentMethodName(), context.getString(R.string.talkback_expanded)));
            AccessibilityUtils.changeTalkBackActionClickAndClassNameToButton(context.getString(R.string.talkback_collapse), view);
        } else {
            view.setContentDescription(context.getString(R.string.talkback_add_payment_method, view.getPaymentMethodName(), context.getString(R.string.talkback_collapsed)));
            AccessibilityUtils.changeTalkBackActionClickAndClassNameToButton(context.getString(R.string.talkback_expand), view);
        }
    }
}
