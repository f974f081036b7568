/*
 * Binds a list of CreditPurchaseOption items into purchase cards in a RecyclerView. Each card
 * shows the granted amount, currency, explanation and body text, and a tap is reported to an
 * OptionClickListener with the option and its position. All cards share one enabled flag that
 * picks between the normal and the disabled color set and turns card clicks on or off; setEnabled
 * changes the flag and rebinds every card. During binding the card is measured so the amount text
 * can be widened to maxWidth and the background image sized to a square. In RTL layouts the
 * currency sign is moved to the left of the amount.
 */
package via.rider.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import hinwech.neumunster.R;

import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.purchase.CreditPurchaseOption;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.util.RtlUtils;
import via.rider.util.TextFormatUtils;

public class CreditPurchaseAdapter extends RecyclerView.Adapter<CreditPurchaseAdapter.CreditOptionViewHolder> {

    protected Activity activity;
    private List<CreditPurchaseOption> options;
    /**
     * Read once per adapter from the application resources and used as the minimum side of the
     * square background image.
     */
    private final int bgImageHeight =
            ViaRiderApplication.getInstance2().getResources().getDimensionPixelSize(R.dimen.ride_credit_bg_image_height);
    private OptionClickListener listener;
    /**
     * Width in pixels that the amount text is widened to when it measures narrower; 0 turns
     * widening off.
     */
    private int maxWidth;
    private boolean enabled;

    public CreditPurchaseAdapter(Activity activity, List<CreditPurchaseOption> options, OptionClickListener listener, int maxWidth, boolean enabled) {
        this.activity = activity;
        this.options = options;
        this.maxWidth = maxWidth;
        this.listener = listener;
        this.enabled = enabled;
    }

    /**
     * Returns null only when no list was given; a position outside the list throws from List.get.
     */
    public CreditPurchaseOption getItem(int position) {
        if (options == null) {
            return null;
        }

        return options.get(position);
    }

    /**
     * A null granted amount is formatted as 0 cents, though onBindViewHolder only calls this when
     * the amount is non-null.
     */
    private String formatAmount(CreditPurchaseOption option) {
        return TextFormatUtils.formatPrice(option.getAmountGrantedInCents() != null ? option.getAmountGrantedInCents().intValue() : 0);
    }

    private void onOptionClicked(final CreditPurchaseOption option, final int index, View view) {
        if (listener != null) {
            listener.onOptionSelected(option, index);
        }
    }

    @Override
    public void onBindViewHolder(CreditOptionViewHolder holder, int position) {
        final CreditPurchaseOption option = getItem(position);

        if (option != null) {

            if (option.getAmountGrantedInCents() != null) {
                CreditOptionViewHolder.getAmountText(holder).setText(formatAmount(option));
            }

            String optionExplanationText = option.getOptionExplanation();
            // The "New" variant wins whenever it is non-empty; otherwise the plain text is shown,
            // even if that is null or empty. The body text below follows the same rule.
            if (!TextUtils.isEmpty(option.getOptionExplanationNew())) {
                optionExplanationText = option.getOptionExplanationNew();
            }
            holder.explanationText.setText(optionExplanationText);
            String optionBodyText = option.getOptionBody();
            if (!TextUtils.isEmpty(option.getOptionBodyNew())) {
                optionBodyText = option.getOptionBodyNew();
            }
            holder.bodyText.setText(optionBodyText);
            // The lambda captures the position at bind time and passes it to the listener as the
            // index.
            holder.card.setOnClickListener(v -> onOptionClicked(option, position, v));

            // Measuring with 0 passes MeasureSpec UNSPECIFIED, so the views report their natural
            // size and fill in the measured widths read below.
            holder.priceLayout.measure(0, 0);
            // This only widens and never narrows. With maxWidth 200 and a measured amount of 150,
            // the width becomes 200; a measured 240 keeps its layout width.
            if (maxWidth != 0 && maxWidth > CreditOptionViewHolder.getAmountText(holder).getMeasuredWidth()) {
                CreditOptionViewHolder.getAmountText(holder).getLayoutParams().width = maxWidth;
            }
            holder.bodyText.measure(0, 0);

            holder.itemView.measure(0, 0);
            int cardHeight = holder.itemView.getMeasuredHeight();
            // The image is a square whose side is max(card height, bgImageHeight). For a 300 px
            // card and a 240 px minimum it becomes 300 x 300; for a 180 px card it becomes 240 x
            // 240.
            holder.backgroundImage.getLayoutParams().height = Math.max(cardHeight, bgImageHeight);
            holder.backgroundImage.getLayoutParams().width = Math.max(cardHeight, bgImageHeight);
            holder.currencyText.setText(option.getCurrency());

            holder.profilesText.setVisibility(View.GONE);
            // Each themed color below switches to the disabled color when enabled is false, except
            // profilesText, which always uses the dimmed profile color and is hidden above.
            CreditOptionViewHolder.getAmountText(holder).setTextColor(enabled ? ContextCompat.getColor(activity, R.color.colorPrimary)
                    : ContextCompat.getColor(activity, R.color.purchase_text_color_disabled));
            holder.currencyText.setTextColor(enabled ? ContextCompat.getColor(activity, R.color.colorPrimary)
                    : ContextCompat.getColor(activity, R.color.purchase_text_color_disabled));
            holder.explanationText.setTextColor(enabled ? ContextCompat.getColor(activity, R.color.viapass_header_color)
                    : ContextCompat.getColor(activity, R.color.purchase_text_color_disabled));
            holder.bodyText.setTextColor(enabled ? ContextCompat.getColor(activity, R.color.viapass_subheader_color)
                    : ContextCompat.getColor(activity, R.color.purchase_text_color_disabled));
            holder.backgroundImage.setColorFilter(ContextCompat.getColor(activity, enabled ? R.color.colorPrimary : R.color.purchase_card_color_disabled));
            holder.profilesText.setTextColor(ContextCompat.getColor(activity, R.color.profileInfoColorDimmed));
            holder.leftLine.setBackgroundColor(ContextCompat.getColor(activity, enabled ? R.color.colorPrimary : R.color.purchase_card_color_disabled));
            // Enabled, clickable and focusable are switched together, so a disabled card neither
            // takes taps nor keyboard focus.
            holder.card.setEnabled(enabled);
            holder.card.setClickable(enabled);
            holder.card.setFocusable(enabled);

            // In RTL the amount text loses its END_OF rule, and the currency text is anchored to
            // the left of the amount with the RTL bottom margin from resources.
            if (RtlUtils.isRtlEnabled(activity)) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) CreditOptionViewHolder.getAmountText(holder).getLayoutParams();
                layoutParams.removeRule(RelativeLayout.END_OF);
                CreditOptionViewHolder.getAmountText(holder).setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams currencyTextParams = (RelativeLayout.LayoutParams) holder.currencyText.getLayoutParams();
                currencyTextParams.addRule(RelativeLayout.LEFT_OF, CreditOptionViewHolder.getAmountText(holder).getId());
                currencyTextParams.bottomMargin = activity.getResources().getDimensionPixelOffset(R.dimen.price_sign_margin_rtl);
                holder.currencyText.setLayoutParams(currencyTextParams);
            }

            AccessibilityUtils.changeTalkBackViewClassNameToButton(holder.card);
        }
    }

    @Override
    public int getItemCount() {
        if (options == null) {
            return 0;
        }
        return options.size();
    }

    @Override
    public CreditOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_option_card, parent, false);
        return new CreditOptionViewHolder(view);
    }

    /**
     * Stores the flag and rebinds every item through notifyDataSetChanged, so colors and
     * clickability update on all cards.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    public interface OptionClickListener {
        void onOptionSelected(CreditPurchaseOption option, int index);
    }

    /**
     * Holds the card's views. Holders are marked non-recyclable, so they are not returned to the
     * shared pool, and layout params changed while binding one option are not carried to a
     * different option.
     */
    public static class CreditOptionViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView amountText;
        public CustomTextView explanationText;
        public CustomTextView bodyText;
        public CustomTextView profilesText;
        public CustomTextView currencyText;
        public CardView card;
        public ImageView backgroundImage;
        public View priceLayout;
        public CustomTextView balanceText;
        public View leftLine;

        public CreditOptionViewHolder(View itemView) {
            super(itemView);
            setIsRecyclable(false);
            amountText = itemView.findViewById(R.id.tvActualPrice);
            explanationText = itemView.findViewById(R.id.purchase_options_text);
            bodyText = itemView.findViewById(R.id.subheader_text);
            card = itemView.findViewById(R.id.purchase_options_card_view);
            backgroundImage = itemView.findViewById(R.id.ivRideCreditBackground);
            priceLayout = itemView.findViewById(R.id.llPrice);
            currencyText = itemView.findViewById(R.id.tvDollar);
            profilesText = itemView.findViewById(R.id.tvProfilesInfo);
            balanceText = itemView.findViewById(R.id.ride_credit_balance);
            leftLine = itemView.findViewById(R.id.leftLine);
        }

        /**
         * Static accessor for the private amountText field, which the adapter reads and changes
         * during binding.
         */
        static CustomTextView getAmountText(CreditOptionViewHolder holder) {
            return holder.amountText;
        }
    }
}
