/*
 * Lists profile items, each a persona with an optional payment method, as tappable rows.
 * onBindViewHolder first decides from global profile and billing state whether rows are enabled,
 * which drives the colors, arrow, persona icon and click handling. It then fills the persona name,
 * a payment section chosen by PaymentMethodType, and an optional email line. setItems replaces the
 * list and clearItems empties it, and both refresh every row. Enabled rows pass taps to the
 * ProfileSelectionListener; disabled rows have no click handler.
 */
package via.rider.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import hinwech.neumunster.R;

import java.util.List;

import via.rider.components.CustomTextView;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.ConfigManager;
import via.rider.model.ProfileItem;
import via.rider.util.ImageLoader;
import via.rider.util.ProfileUtils;

public class ProfilePaymentAdapter extends RecyclerView.Adapter<ProfilePaymentAdapter.ProfilePaymentViewHolder> {

    /**
     * Receives the tapped item; it fires only for rows that were enabled at bind time.
     */
    public interface ProfileSelectionListener {
        void onProfileSelected(ProfileItem profile);
    }

    protected Context context;
    private List<ProfileItem> items;
    private ProfileSelectionListener listener;
    /**
     * When false, the email line is always hidden.
     */
    private boolean showEmail;

    public ProfilePaymentAdapter(Context context,
                                 List<ProfileItem> items,
                                 boolean showEmail,
                                 ProfileSelectionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.showEmail = showEmail;
    }

    public ProfileItem getItem(int position) {
        // Returns null when there is no list; a position outside a non-null list throws from
        // List.get.
        if (items == null) {
            return null;
        }
        return items.get(position);
    }


    public void clearItems() {
        // Empties the caller's list in place, because the adapter holds it by reference. A null
        // list just refreshes to zero rows.
        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }
    public void setItems(List<ProfileItem> profileItems) {
        this.items = profileItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change when items move.
        return position;
    }

    private void onItemClicked(ProfileItem item, View view) {
        if (listener != null) {
            listener.onProfileSelected(item);
        }
    }
    @Override
    public void onBindViewHolder(ProfilePaymentViewHolder holder, int position) {
        ProfileItem item = getItem(position);
        if (item != null) {
            // Every row gets the same value. Rows are enabled if there is a personal default
            // payment method, a corporate business persona, or no billing account. With a billing
            // account and neither of the others, all rows turn grey, lose the arrow and ignore
            // taps.
            boolean enabled = ProfileUtils.hasPersonalDefaultPaymentMethod() || ProfileUtils.hasCorporateBusinessPersona()
                    || !ConfigManager.BillingFlags.hasBillingAccount();
            // The payment block shows when a payment method exists, and also for the personal
            // persona without one, in which case the "none" icon and text below fill it.
            boolean showPaymentInfo = item.getPaymentMethodDetails() != null ||
                    PersonaType.PERSONAL.equals(item.getPersonaInfo().getPersonaType());

            holder.itemView.setEnabled(enabled);
            holder.arrowView.setVisibility(enabled ? View.VISIBLE : View.GONE);
            holder.headerView.setTextColor(ContextCompat.getColor(context, enabled ? R.color.profile_main_color : R.color.color_grey80));
            holder.subheaderView.setTextColor(ContextCompat.getColor(context, enabled ? R.color.billing_description_color : R.color.color_grey80));

            holder.nameView.setText(context.getString(item.getPersonaInfo().getPersonaType().getTextId()));
            ProfileUtils.tagProfileNameView(holder.nameView);

            holder.logoView.setImageResource(enabled ? item.getPersonaInfo().getPersonaType().getPrimaryStatesIconId() :
                    item.getPersonaInfo().getPersonaType().getDisabledIconId());

            // The additional-info block appears only when the item has neither payment details nor
            // a persona id.
            holder.additionalInfoView.setVisibility((item.getPaymentMethodDetails() != null ||
                    item.getPersonaInfo().getPersonaId() != null) ? View.GONE : View.VISIBLE);
            holder.paymentInfoView.setVisibility(showPaymentInfo ? View.VISIBLE : View.GONE);
            // The persona name shows only when a persona id exists.
            holder.nameView.setVisibility(item.getPersonaInfo().getPersonaId() != null ? View.VISIBLE : View.GONE);

            PaymentMethodDetails paymentMethodDetails = item.getPaymentMethodDetails();
            if (paymentMethodDetails != null) {
                PaymentMethodType paymentMethodType = item.getPaymentMethodDetails().getPaymentMethod();

                ViewableCardDetails viewableCardDetails = null;
                // Card details are read only for these three types. Other types keep null, so the
                // corporate-only checks below treat them as not corporate: card digits and dots
                // are shown and the cardholder name is hidden.
                if (PaymentMethodType.CREDIT_CARD.equals(paymentMethodType) ||
                        PaymentMethodType.WALLET.equals(paymentMethodType) ||
                        PaymentMethodType.GENERIC_PAYMENT_METHOD.equals(paymentMethodType)) {
                    viewableCardDetails = item.getPaymentMethodDetails().getViewableCardDetails();
                }

                // Passes the small icon URL, resolved through ObjectUtils.resolveOrNull, together
                // with a local icon id from ProfileUtils.
                ImageLoader.showImage(ObjectUtils.resolveOrNull(() -> item.getPaymentMethodDetails().getSmallIconUrl()),
                        ProfileUtils.getPaymentMethodIconId(item.getPaymentMethodDetails(), true, false), holder.paymentMethodIcon);
                // Corporate-only cards hide the digits and dots and show the cardholder name in
                // their place.
                holder.cardInfoView.setVisibility((viewableCardDetails != null && viewableCardDetails.isCorporateOnly()) ?
                        View.GONE : View.VISIBLE);

                holder.cardDotsView.setVisibility((viewableCardDetails != null && viewableCardDetails.isCorporateOnly()) ?
                        View.GONE : View.VISIBLE);

                holder.ccNameView.setVisibility((viewableCardDetails != null && viewableCardDetails.isCorporateOnly()) ?
                        View.VISIBLE : View.GONE);

                switch (paymentMethodType) {
                    case CREDIT_CARD:
                        if (viewableCardDetails != null) {

                            // The card type name shows only when the type is known. The digits and
                            // name below are written only when non-empty, so otherwise the text
                            // from the inflated layout remains.
                            if (viewableCardDetails.getCreditCardType() != null) {
                                holder.ccTypeView.setVisibility(View.VISIBLE);
                                holder.ccTypeView.setText(context.getString(viewableCardDetails.getCreditCardType().getCardNameId()));
                            } else {
                                holder.ccTypeView.setVisibility(View.GONE);
                            }

                            if (!TextUtils.isEmpty(viewableCardDetails.getLastFourDigits())) {
                                holder.cardInfoView.setText(viewableCardDetails.getLastFourDigits());
                            }

                            if (!TextUtils.isEmpty(viewableCardDetails.getCCName())) {
                                holder.ccNameView.setText(viewableCardDetails.getCCName());
                            }
                        }
                        break;
                    case PAYPAL:
                        // Replaces the icon set above with the variant whose last flag is true,
                        // and shows the display name, which the email then overwrites when one is
                        // present.
                        holder.paymentMethodIcon.setImageResource(ProfileUtils.getPaymentMethodIconId(
                                item.getPaymentMethodDetails(), true, true));
                        holder.ccTypeView.setText(ProfileUtils.getPaymentMethodDisplayName(item.getPaymentMethodDetails()));
                        holder.ccTypeView.setVisibility(View.VISIBLE);
                        String email = item.getPaymentMethodDetails().getEmail();
                        if (!TextUtils.isEmpty(email)) {
                            holder.ccTypeView.setText(email);
                        }
                        break;
                    case WALLET:
                    case GENERIC_PAYMENT_METHOD:
                        // Wallets and generic methods show the display name, plus the last four
                        // digits when card details carry them.
                        String walletDescription = ProfileUtils.getPaymentMethodDisplayName(item.getPaymentMethodDetails());
                        holder.ccTypeView.setText(walletDescription);
                        holder.ccTypeView.setVisibility(View.VISIBLE);
                        if (viewableCardDetails != null){
                            if (!TextUtils.isEmpty(viewableCardDetails.getLastFourDigits())) {
                                holder.cardInfoView.setText(viewableCardDetails.getLastFourDigits());
                            }
                        }
                        break;
                    default:
                        holder.ccTypeView.setText(ProfileUtils.getPaymentMethodDisplayName(item.getPaymentMethodDetails()));
                        holder.ccTypeView.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                // Without a payment method, the row shows the "none" icon and puts the "none"
                // string in the cardholder-name view.
                holder.paymentMethodIcon.setImageResource(R.drawable.ic_card_none);
                holder.ccNameView.setText(R.string.none);
            }

            // A null listener drops any click handling for disabled rows.
            holder.itemView.setOnClickListener(enabled ? view -> onItemClicked(item, view) : null);

            // The email shows only when showEmail is set and the persona's email is non-empty.
            if (showEmail && !TextUtils.isEmpty(item.getPersonaInfo().getEmail())) {
                holder.emailView.setText(item.getPersonaInfo().getEmail());
                holder.emailView.setVisibility(View.VISIBLE);
            } else {
                holder.emailView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public ProfilePaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_payment_item, parent, false);
        // Makes talkback announce each row as a button.
        AccessibilityUtils.changeTalkBackViewClassNameToButton(view);
        return new ProfilePaymentViewHolder(view);
    }

    public static class ProfilePaymentViewHolder extends RecyclerView.ViewHolder {
        public View additionalInfoView;
        public View paymentInfoView;
        public ImageView logoView;
        public CustomTextView nameView;
        public ImageView paymentMethodIcon;
        public CustomTextView cardInfoView;
        public CustomTextView emailView;
        public View cardDotsView;
        public CustomTextView ccNameView;
        public CustomTextView ccTypeView;
        public View contentView;
        public View arrowView;
        public CustomTextView headerView;
        public CustomTextView subheaderView;

        public ProfilePaymentViewHolder(View view) {
            super(view);
            // Not recyclable, so each holder stays with one row and its view state is never reused
            // for another position.
            setIsRecyclable(false);
            additionalInfoView = view.findViewById(R.id.llProfileAditionalInfo);
            paymentInfoView = view.findViewById(R.id.rlProfilePaymentInfo);
            logoView = view.findViewById(R.id.ivProfileLogo);
            nameView = view.findViewById(R.id.tvProfileName);
            paymentMethodIcon = view.findViewById(R.id.ivProfilePaymentMethod);
            cardInfoView = view.findViewById(R.id.tvProfileCCInfo);
            emailView = view.findViewById(R.id.tvEmail);
            cardDotsView = view.findViewById(R.id.card_dots_view);
            ccNameView = view.findViewById(R.id.tvCCName);
            ccTypeView = view.findViewById(R.id.tvProfileCCName);
            // This view is found with an id from the io.smooch.ui R class, not the app's own R.
            contentView = view.findViewById(io.smooch.ui.R.id.content);
            arrowView = view.findViewById(R.id.ivProfileArrow);
            headerView = view.findViewById(R.id.tvHeader);
            subheaderView = view.findViewById(R.id.tvSubheader);
        }
    }
}
