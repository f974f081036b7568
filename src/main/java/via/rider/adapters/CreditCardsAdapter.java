/*
 * Feeds a RecyclerView with a rider's payment methods, one row per list entry, followed by an
 * optional add-card row and an optional redeem-voucher row. getItemCount and getItemViewType work
 * out this row layout from the list size, the feature toggle's maximum card count and whether the
 * list holds a redeemable voucher. onCreateViewHolder then inflates the matching layout, and
 * onBindViewHolder fills it in. Row clicks go through small private handlers into the adapter's
 * own PaymentMethodActions methods, which pass them on to the actions object given at
 * construction. The editable flag, the profile flow and the blockTicketPurchases flag decide how
 * each card row looks and reacts to taps.
 */
package via.rider.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import hinwech.neumunster.R;

import java.util.List;

import via.rider.common.view.CreditCardRadioButtonView;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.features.payment_methods.mapper.PaymentMethodIconMapper;
import via.rider.features.payment_methods.model.PaymentMethodUiModel;
import via.rider.features.splash.usecase.entry_points.FeatureToggleEntryPoint;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.interfaces.PaymentMethodActions;
import via.rider.repository.LocalFeatureToggleRepository;
import via.rider.util.DrawableUtils;
import via.rider.util.ImageLoader;
import via.rider.util.ProfileUtils;
import com.pelvevan.design_system.atom.IconSource;

/**
 * Implements PaymentMethodActions itself, so click handlers call this adapter's methods, which
 * then forward to the external listener; protected members let subclasses reuse the list and
 * flags.
 */
public class CreditCardsAdapter extends RecyclerView.Adapter<CreditCardsAdapter.BaseCardViewHolder>
        implements PaymentMethodActions {

    protected Context context;
    /**
     * Starts as true. When false, every card row shows as checked and taps on cards are ignored.
     * setEditable does not notify the list, so a change only shows on rows bound afterwards.
     */
    protected boolean editable = true;
    /**
     * Held by reference and read again on every count, view-type and bind call, so the row layout
     * follows the list's current size.
     */
    private List<PaymentMethodDetails> paymentMethods;
    protected long accountId;
    private PaymentMethodActions actions;
    protected ProfileUtils.ProfilesFlow profilesFlow;
    private LocalFeatureToggleRepository featureToggles;

    /**
     * Worked out once in the constructor, so later changes to the list do not add or remove the
     * voucher row.
     */
    private boolean hasVoucher;
    private boolean blockTicketPurchases;

    private final PaymentMethodIconMapper uiMapper;

    public CreditCardsAdapter(Context context, ProfileUtils.ProfilesFlow profilesFlow, List<PaymentMethodDetails> paymentMethods, long accountId, PaymentMethodActions actions, boolean blockTicketPurchases) {
        this.context = context;
        this.profilesFlow = profilesFlow;
        this.paymentMethods = paymentMethods;
        this.actions = actions;
        this.accountId = accountId;
        // The repository is fetched once, but getMaxNumOfCC is queried on every count and
        // view-type call.
        this.featureToggles = FeatureToggleEntryPoint.get().getLocalFeatureToggleRepository();
        this.uiMapper = new PaymentMethodIconMapper();

        // Iterating here means the list must be non-null at construction. The loop stops at the
        // first voucher that supports redeeming, because one is enough to turn the voucher row on.
        for (PaymentMethodDetails paymentMethod : paymentMethods) {
            if (PaymentMethodType.VOUCHER.equals(paymentMethod.getPaymentMethod()) && paymentMethod.isSupportsRedeem()) {
                hasVoucher = true;
                break;
            }
        }
        this.blockTicketPurchases = blockTicketPurchases;
    }

    /**
     * Counts a card as wallet-acquired only when its acquisition source matches GOOGLE_PAY or
     * APPLE_PAY, ignoring case. A null card or an empty source gives false.
     */
    private boolean isWalletAcquired(ViewableCardDetails cardDetails) {
        if (cardDetails == null || TextUtils.isEmpty(cardDetails.getAcquisitionSource())) {
            return false;
        }
        String acquisitionSource = cardDetails.getAcquisitionSource();
        return "GOOGLE_PAY".equalsIgnoreCase(acquisitionSource) || "APPLE_PAY".equalsIgnoreCase(acquisitionSource);
    }

    /**
     * Used in onBindViewHolder to keep a row in the non-editable presentation. A credit card, or
     * an entry with no type, counts only if its card was acquired through a wallet.
     */
    private boolean isWalletPayment(PaymentMethodDetails paymentMethod) {
        PaymentMethodType paymentMethodType = paymentMethod.getPaymentMethod();

        // No payment method type: decide by the card's acquisition source.
        if (paymentMethodType == null) {
            return isWalletAcquired(paymentMethod.getViewableCardDetails());
        }

        if (PaymentMethodType.CREDIT_CARD.equals(paymentMethodType)) {
            return isWalletAcquired(paymentMethod.getViewableCardDetails());
        }

        // Any type not in this list, and not handled above, counts as non-wallet.
        return PaymentMethodType.GOOGLE_PAY.equals(paymentMethodType)
                || PaymentMethodType.PAYPAL.equals(paymentMethodType)
                || PaymentMethodType.OPAL_PAY.equals(paymentMethodType)
                || PaymentMethodType.VOUCHER.equals(paymentMethodType)
                || PaymentMethodType.CASH.equals(paymentMethodType)
                || PaymentMethodType.APPLE_PAY.equals(paymentMethodType)
                || PaymentMethodType.NRCC.equals(paymentMethodType)
                || PaymentMethodType.WALLET.equals(paymentMethodType)
                || PaymentMethodType.GENERIC_PAYMENT_METHOD.equals(paymentMethodType);
    }

    /**
     * Ordinals serve as the RecyclerView view-type ints. Creation and binding both compare against
     * ordinal(), so reordering the constants stays consistent inside this adapter.
     */
    public enum ViewTypes {
        CC_DETAILS_VIEW,
        CC_ADD_VIEW,
        ADD_VOUCHER_VIEW
    }

    /**
     * These PaymentMethodActions overrides forward to the listener given at construction. With a
     * null listener, each click becomes a no-op.
     */
    @Override
    public void onCardSelected(PaymentMethodDetails selectedCard) {
        if (actions != null) {
            actions.onCardSelected(selectedCard);
        }
    }

    @Override
    public void onCardEdit(PaymentMethodDetails selectedCard) {
        if (actions != null) {
            actions.onCardEdit(selectedCard);
        }
    }

    @Override
    public void onAddCard() {

        if (actions != null) {
            actions.onAddCard();
        }
    }

    @Override
    public void onVoucherRedeem() {
        if (actions != null) {
            actions.onVoucherRedeem();
        }
    }

    @Override
    public void onCardDelete(PaymentMethodDetails selectedCard) {
        if (actions != null) {
            actions.onCardDelete(selectedCard);
        }
    }

    /**
     * When the card count is within the limit, one add-card slot is added but capped at the
     * maximum. For example, with a maximum of 3: 2 cards give min(3, 3) = 3 rows, and 3 cards also
     * give 3. A voucher adds one more row. When the cards already exceed the maximum, only the
     * cards and the voucher row are counted.
     */
    @Override
    public int getItemCount() {
        if (featureToggles.getMaxNumOfCC() >= getCardCount()) {
            return Math.min(getCardCount() + 1, featureToggles.getMaxNumOfCC()) + (hasVoucher ? 1 : 0);
        } else {
            return getCardCount() + (hasVoucher ? 1 : 0);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Cards fill positions 0 to count−1. Position count is the add-card row only while the count
     * is below the maximum. For example, with a maximum of 3, 2 cards and a voucher, position 2 is
     * add-card and position 3 is voucher.
     */
    @Override
    public int getItemViewType(int position) {
        if (getCardCount() < featureToggles.getMaxNumOfCC() && position == getCardCount()) {
            return CreditCardsAdapter.ViewTypes.CC_ADD_VIEW.ordinal();
        }

        // The voucher row sits at position count when no add-card row exists, and at count+1 when
        // one does. getItemCount only reaches these positions when hasVoucher is true.
        if (position == getCardCount() || position == getCardCount() + 1) {
            return CreditCardsAdapter.ViewTypes.ADD_VOUCHER_VIEW.ordinal();
        }


        return CreditCardsAdapter.ViewTypes.CC_DETAILS_VIEW.ordinal();
    }

    /**
     * If any credit card is a commuter-benefit card, the commuter logo is hidden and the
     * business-card hint is shown. Otherwise the logo is shown with the commuter-benefit hint.
     */
    protected void updateAddCardHelp(View parent) {
        boolean isBusinessCard = false;
        for (PaymentMethodDetails payment : getPaymentMethods()) {
            if (PaymentMethodType.CREDIT_CARD.equals(payment.getPaymentMethod()) && payment.getViewableCardDetails() != null
                    && payment.getViewableCardDetails().isCommuterBenefit()) {
                isBusinessCard = true;
                break;
            }
        }

        parent.findViewById(R.id.commuter_benefit_logo).setVisibility(isBusinessCard ? View.GONE : View.VISIBLE);
        ((CustomTextView) parent.findViewById(R.id.tvAddCardHelpInfo)).setText(isBusinessCard ? R.string.edit_cards_you_can_add_business_card
                : R.string.edit_cards_you_can_add_cb_card);
    }

    protected List<PaymentMethodDetails> getPaymentMethods() {
        return paymentMethods;
    }

    /**
     * A null list counts as zero cards, so the adapter then shows only the add-card row and, if
     * set, the voucher row.
     */
    protected int getCardCount() {
        return paymentMethods == null ? 0 : paymentMethods.size();
    }

    /**
     * Returns null when the list is null. An out-of-range position throws from List.get.
     */
    public PaymentMethodDetails getPaymentMethod(int position) {
        return paymentMethods == null ? null : paymentMethods.get(position);
    }

    /**
     * A null profile flow is the only case in which removable methods get a visible delete button.
     */
    protected boolean hasNoProfile() {
        return profilesFlow == null;
    }

    public static class CardViewHolder  extends BaseCardViewHolder {

        final CustomTextView infoText;
        final ImageView logo;
        final LinearLayout checkboxContainer;
        final CreditCardRadioButtonView checkbox;
        final ImageView deleteButton;
        final View deleteDivider;
        final RelativeLayout clickableCard;
        final ImageView rightArrow;
        final View cardInfoWrapper;
        final View cardDots;
        final CustomTextView ccNameText;
        final CustomTextView profileCcNameText;

        public CardViewHolder(View itemView) {
            super(itemView);
            // Card holders are never recycled, so each row gets a fresh holder, and the listeners
            // and visibility set in onBindViewHolder never carry over to another row.
            setIsRecyclable(false);

            infoText = itemView.findViewById(R.id.credit_card_info);
            logo = itemView.findViewById(R.id.credit_card_logo);
            checkboxContainer = itemView.findViewById(R.id.first_checkbox_click_container);
            checkbox = itemView.findViewById(R.id.first_card_checkbox);
            deleteButton = itemView.findViewById(R.id.btn_delete);
            deleteDivider = itemView.findViewById(R.id.div_delete);
            clickableCard = itemView.findViewById(R.id.card_one_clickable);
            rightArrow = itemView.findViewById(R.id.credit_card_right_arrow);
            cardInfoWrapper = itemView.findViewById(R.id.card_info_wrapper);
            cardDots = itemView.findViewById(R.id.card_dots_view);
            ccNameText = itemView.findViewById(R.id.tvCCName);
            profileCcNameText = itemView.findViewById(R.id.tvProfileCCName);
        }

        /**
         * Builds the TalkBack description from the radio's current checked state. It must run
         * after setChecked, or the announcement reports the previous state. It also relabels the
         * click action as a toggle.
         */
        private void setRadioDescription(String paymentName, Context context) {
            checkboxContainer.setContentDescription(context.getString(checkbox.isChecked()
                    ? R.string.talkback_checked_radio_button
                    : R.string.talkback_not_checked_radio_button
                    , context.getString(R.string.talkback_select_payment_method, paymentName)));
            AccessibilityUtils.changeTalkBackActionClick(context.getString(R.string.talkback_toggle), checkboxContainer);
        }
    }

    public static class BaseCardViewHolder extends RecyclerView.ViewHolder {

        public BaseCardViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class AddCardViewHolder  extends CreditCardsAdapter.BaseCardViewHolder {


        public AddCardViewHolder(View itemView) {
            super(itemView);
            setIsRecyclable(false);
        }
    }

    public static class VoucherViewHolder extends CreditCardsAdapter.BaseCardViewHolder {

        private CustomButton voucherButton;

        public VoucherViewHolder(View itemView) {
            super(itemView);
            voucherButton = itemView.findViewById(R.id.redeem_voucher);
            setIsRecyclable(false);
        }
    }

    private void onAddCardClick(View view) {
        onAddCard();
    }

    private void onVoucherClick(View v) {
        onVoucherRedeem();
    }

    private void onDeleteClick(PaymentMethodDetails paymentMethod, View view) {
        onCardDelete(paymentMethod);
    }

    private void onEditClick(PaymentMethodDetails paymentMethod, View view) {
        onCardEdit(paymentMethod);
    }

    /**
     * Tapping a card that is already checked, or any card while the adapter is not editable, does
     * nothing. Only an unchecked card in editable mode reports a selection.
     */
    private void onCardClick(CardViewHolder holder, PaymentMethodDetails paymentMethod, View view) {
            if (!editable || holder.checkbox.isChecked()) {
                return;
            }
            onCardSelected(paymentMethod);
    }

    /**
     * A TextIcon gives a remote URL to load, and an IconData gives a drawable used as the
     * placeholder. Any other icon keeps the generic credit-card placeholder with a null URL.
     */
    private void loadCardIcon(ImageView imageView, PaymentMethodDetails paymentMethod) {
        String url = null;
        int placeholderRes = R.drawable.ic_credit_card_24;
        IconSource icon = uiMapper.getPaymentMethodIconData(paymentMethod, PaymentMethodUiModel.PaymentMethodIconSize.Small).getIcon();
        if (icon instanceof IconSource.TextIcon) {
            url = ((IconSource.TextIcon) icon).getUrl().toString();
        } else if (icon instanceof IconSource.IconData) {
            placeholderRes = ((IconSource.IconData) icon).getDrawableRes();
        }
        ImageLoader.showImage(url, placeholderRes, imageView);
    }

    @NonNull
    @Override
    public BaseCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        BaseCardViewHolder baseViewHolder;

        // Any view type other than the add-card or voucher ordinals inflates a card row.
        if (viewType == CreditCardsAdapter.ViewTypes.CC_ADD_VIEW.ordinal()) {
            View view = layoutInflater.inflate(R.layout.add_card_list_item, parent, false);
            baseViewHolder = new AddCardViewHolder(view);
        } else if (viewType == CreditCardsAdapter.ViewTypes.ADD_VOUCHER_VIEW.ordinal()) {
            View view = layoutInflater.inflate(R.layout.redeem_voucher_item, parent, false);
            baseViewHolder = new VoucherViewHolder(view);
        } else {
            View view = layoutInflater.inflate(R.layout.edit_card_list_element, parent, false);
            baseViewHolder = new CardViewHolder(view);
        }
        return baseViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseCardViewHolder holder, final int position) {


        if (getItemViewType(position) == CreditCardsAdapter.ViewTypes.CC_ADD_VIEW.ordinal()) {

            updateAddCardHelp(holder.itemView);
            holder.itemView.findViewById(R.id.add_card_button).setOnClickListener(this::onAddCardClick);
            // The row itself is disabled and made non-clickable, so only the inner add-card button
            // reacts to taps.
            holder.itemView.setEnabled(false);
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
            return;
        }

        if (getItemViewType(position) == CreditCardsAdapter.ViewTypes.ADD_VOUCHER_VIEW.ordinal()) {

            VoucherViewHolder voucherViewHolder = ((VoucherViewHolder)holder);

            // The button label puts the voucher's display name into a formatted string.
            voucherViewHolder.voucherButton.setText(context.getString(R.string.edit_cards_redeem_voucher, ProfileUtils.getPaymentMethodNameForType(PaymentMethodType.VOUCHER)));
            voucherViewHolder.voucherButton.setOnClickListener(this::onVoucherClick);

            holder.itemView.setEnabled(false);
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
            return;
        }

        CreditCardsAdapter.CardViewHolder cardHolder = (CreditCardsAdapter.CardViewHolder) holder;
        final PaymentMethodDetails paymentMethod = getPaymentMethod(position);

        cardHolder.deleteButton.setOnClickListener(view -> onDeleteClick(paymentMethod, view));
        String paymentMethodNameShort = ProfileUtils.getPaymentMethodDisplayName(paymentMethod);
        cardHolder.deleteButton.setContentDescription(String.format(context.getString(R.string.talkback_delete_payment_method), paymentMethodNameShort));

        ViewableCardDetails paymentMethodDetails = null;

        // Card details are read only for credit card, wallet and generic types. For every other
        // type they stay null, which makes the corporate-only checks below false.
        if (PaymentMethodType.CREDIT_CARD.equals(paymentMethod.getPaymentMethod())
                || PaymentMethodType.WALLET.equals(paymentMethod.getPaymentMethod())
                || PaymentMethodType.GENERIC_PAYMENT_METHOD.equals(paymentMethod.getPaymentMethod())) {
            paymentMethodDetails = paymentMethod.getViewableCardDetails();
        }

        // Corporate-only cards hide the last-four digits and the dot mask and show the card's name
        // instead. All other rows do the reverse.
        cardHolder.infoText.setVisibility(paymentMethodDetails != null && paymentMethodDetails.isCorporateOnly() ?
                View.GONE : View.VISIBLE);
        cardHolder.cardDots.setVisibility(paymentMethodDetails != null && paymentMethodDetails.isCorporateOnly() ?
                View.GONE : View.VISIBLE);
        cardHolder.ccNameText.setVisibility(paymentMethodDetails != null && paymentMethodDetails.isCorporateOnly() ?
                View.VISIBLE : View.GONE);

        // Credit cards show the card-type short name, the last four digits and the name, each only
        // when present. Every other type shows its display name, with further overrides below.
        switch (paymentMethod.getPaymentMethod()) {
            case CREDIT_CARD:
                if (paymentMethodDetails != null) {
                    if (paymentMethodDetails.getCreditCardType() != null) {
                        cardHolder.profileCcNameText.setText(context.getString(paymentMethodDetails.getCreditCardType().getShortCardNameId()));
                        cardHolder.profileCcNameText.setVisibility(View.VISIBLE);
                    } else {
                        cardHolder.profileCcNameText.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(paymentMethodDetails.getLastFourDigits())) {
                        cardHolder.infoText.setText(paymentMethodDetails.getLastFourDigits());
                    }

                    if (!TextUtils.isEmpty(paymentMethodDetails.getCCName())) {
                        cardHolder.ccNameText.setText(paymentMethodDetails.getCCName());
                    }
                }
                break;
            default:
                cardHolder.profileCcNameText.setText(paymentMethodNameShort);
                cardHolder.profileCcNameText.setVisibility(View.VISIBLE);

                // For PayPal, a non-empty email replaces the display name.
                if (paymentMethod.getPaymentMethod() == PaymentMethodType.PAYPAL) {
                    String paypalEmail = paymentMethod.getEmail();
                    if (!TextUtils.isEmpty(paypalEmail)) {
                        cardHolder.profileCcNameText.setText(paypalEmail);
                    }
                }

                // Wallet and generic methods with known last four digits show the name followed by
                // the digits, for example "Name 1234".
                if ((paymentMethod.getPaymentMethod() == PaymentMethodType.WALLET ||
                     paymentMethod.getPaymentMethod() == PaymentMethodType.GENERIC_PAYMENT_METHOD) &&
                    paymentMethodDetails != null && !TextUtils.isEmpty(paymentMethodDetails.getLastFourDigits())) {
                    cardHolder.profileCcNameText.setText(paymentMethodNameShort + " " + paymentMethodDetails.getLastFourDigits());
                }

                break;
        }

        loadCardIcon(cardHolder.logo, paymentMethod);

        cardHolder.rightArrow.setOnClickListener(view -> onEditClick(paymentMethod, view));
        cardHolder.rightArrow.setContentDescription(String.format(context.getString(R.string.talkback_edit_payment_method), paymentMethodNameShort));

        // In editable mode with at most one card there is nothing else to pick, so the row gets no
        // touch feedback. Otherwise it uses the selectable background.
        if (editable && getCardCount() <= 1) {
            cardHolder.cardInfoWrapper.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        } else {
            cardHolder.cardInfoWrapper.setBackgroundResource(DrawableUtils.getSelectableBackground(holder.itemView.getContext()));
        }

        // A non-editable adapter checks every row, not just the default one, and marks the logo
        // selected to match.
        if (paymentMethod.isDefault() || !editable) {
            cardHolder.checkbox.setChecked(true);
            cardHolder.logo.setSelected(true);
        } else {
            cardHolder.checkbox.setChecked(false);
            cardHolder.logo.setSelected(false);
        }

        cardHolder.setRadioDescription(paymentMethodNameShort, context);

        boolean isCorporateOnly = paymentMethodDetails != null && paymentMethodDetails.isCorporateOnly();
        // This local variable hides the field. By Java precedence it is true when new profiles can
        // be added while the field is true, or when the card is corporate-only, or when it is a
        // wallet payment. In that case the edit arrow is hidden and the card body is made
        // non-clickable below, while the checkbox container still follows the field.
        boolean editable = ProfileUtils.canAddNewProfile() && this.editable || isCorporateOnly || isWalletPayment(paymentMethod);
        cardHolder.checkboxContainer.setVisibility(this.editable ? View.VISIBLE : View.GONE);

        final View.OnClickListener listener = view -> this.onCardClick(cardHolder, paymentMethod, view);

        cardHolder.checkboxContainer.setOnClickListener(listener);
        cardHolder.clickableCard.setOnClickListener(listener);
        cardHolder.checkbox.setOnClickListener(listener);
        cardHolder.checkboxContainer.setClickable(this.editable);
        cardHolder.clickableCard.setClickable(this.editable);
        // Delete is offered only outside a profile flow and only when the method allows removal.
        // Its divider follows the same visibility.
        int deleteBtnVisibility = hasNoProfile() && paymentMethod.canRemovePaymentMethod() ? View.VISIBLE : View.GONE;
        cardHolder.deleteButton.setVisibility(deleteBtnVisibility);
        cardHolder.deleteDivider.setVisibility(deleteBtnVisibility);
        cardHolder.rightArrow.setVisibility(editable ? View.GONE : View.VISIBLE);

        // This runs after the earlier setClickable call on clickableCard, so the local flag
        // overrides the field for the card body.
        if(editable) {
            cardHolder.clickableCard.setClickable(false);
        }
        // A row is passed as disabled only when both the method and the adapter block ticket
        // purchases. In every other case it is passed as enabled.
        boolean transitEnabled = paymentMethod.isBlockTicketPurchase() && blockTicketPurchases;
        CardEnabledState.apply(this, context,cardHolder, !(transitEnabled));
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Unlike setEditable, this triggers a full rebind straight away.
     */
    public void setAccountId(long accountId) {
        this.accountId = accountId;
        notifyDataSetChanged();
    }
}
