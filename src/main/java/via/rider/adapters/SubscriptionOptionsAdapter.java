/*
 * Renders subscription purchase options as colored cards in a RecyclerView and reports taps to a
 * caller-supplied listener. Construction copies the initial options into an owned list, and
 * updateOptions later swaps that list's contents, either by a computed diff or by a full rebind
 * when the card width changes. onCreateViewHolder inflates a card and records its measured height
 * in shared state, which onBindViewHolder then uses to size the tinted background. Binding also
 * sets price, texts, header image, accent color and a profile or voucher notice on the first card,
 * reading account and persona data from global singletons.
 */
package via.rider.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import hinwech.neumunster.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.account.data_manager.AccountManager;
import via.rider.activities.RiderActivity;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.purchase.SubscriptionPurchaseOption;
import via.rider.infra.logging.ViaLogger;
import via.rider.interfaces.SubscriptionOptionDiffCallback;
import via.rider.util.ImageLoader;
import via.rider.util.ProfileUtils;
import via.rider.util.TextUtil;
import via.rider.util.ViapassNameProvider;

public class SubscriptionOptionsAdapter extends RecyclerView.Adapter<SubscriptionOptionsAdapter.OptionViewHolder> {

    private static final ViaLogger logger = ViaLogger.getLogger(SubscriptionOptionsAdapter.class);

    // Measured height of the most recently inflated card
    private int itemHeight = 0;
    /**
     * Lower bound, in pixels, for the square background image size chosen in onBindViewHolder.
     */
    final private int bgImageHeight = ViaRiderApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.ride_credit_bg_image_height);
    /**
     * Owned list that updateOptions clears and refills in place, so it is never replaced after
     * construction.
     */
    private List<SubscriptionPurchaseOption> options = new ArrayList<>();
    private RiderActivity activity;
    /**
     * Minimum width for the price text; 0 means no minimum is applied.
     */
    private int cardWidth;
    private OnOptionClickListener listener;
    protected LayoutInflater layoutInflater;

    public SubscriptionOptionsAdapter(RiderActivity activity, Collection<SubscriptionPurchaseOption> purchaseOptions,
                                      OnOptionClickListener onOptionClickListener,
                                      int cardWidth) {
        this.activity = activity;
        // Copies the caller's options into the owned list, so later clearing in updateOptions
        // leaves the caller's collection untouched.
        options.addAll(purchaseOptions);
        this.cardWidth = cardWidth;
        listener = onOptionClickListener;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Reports the option and its adapter position; taps are dropped while no listener is set.
     */
    private void onOptionClick(SubscriptionPurchaseOption option, int pos, View view) {
        if (listener != null) {
            listener.onOptionSelected(option, pos);
        }
    }

    private void loadHeaderImage(@Nullable String url, final ImageView imageView) {
        // Skips loading when there is no activity or it is finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The view is shown while the load runs, then hidden only if the load fails.
        imageView.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(url, imageView, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onLoaded(Drawable drawable) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(drawable.getCurrent());
            }

            @Override
            public void onError() {
                imageView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns null only when the list is null; an out-of-range position is not guarded here.
     */
    public SubscriptionPurchaseOption getOption(int position) {
        if (options == null) {
            return null;
        }

        return options.get(position);
    }

    /**
     * Because holders are never recycled, each bind works on a freshly inflated card, so values
     * not set here keep what the layout gives them.
     */
    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        final SubscriptionPurchaseOption option = getOption(position);

        if (option == null) {
            return;
        }

        boolean hasHeaderImage = !TextUtils.isEmpty(option.getHeaderImageUrl());

        if (hasHeaderImage) {
            loadHeaderImage(option.getHeaderImageUrl(), holder.brandImage);
        } else {
            holder.brandImage.setVisibility(View.GONE);
        }

        // Leaves room for the image: the explanation gets one line when a header image is shown,
        // two otherwise.
        holder.explanation.setMaxLines(hasHeaderImage ? 1 : 2);

        if (option.getAmountToPayInCents() != null) {
            holder.getActualPrice().setText(TextUtil.formatAmount(option.getAmountToPayInCents().intValue()));
        }

        String header = option.getOptionExplanation();
        // The new body text wins when present; otherwise the older body field is used.
        String body = TextUtils.isEmpty(option.getOptionBodyNew()) ? option.getOptionBody() : option.getOptionBodyNew();

        if (!TextUtils.isEmpty(header)) {
            holder.explanation.setText(header);
        }

        if (!TextUtils.isEmpty(body)) {
            holder.body.setText(body);
        }

        holder.cardView.setOnClickListener(v -> onOptionClick(option, position, v));

        // The tax note is shown only for options whose price does not include tax.
        holder.taxIncluded.setVisibility(option.getIncludesTax() ? View.GONE : View.VISIBLE);

        // A 0 spec means unspecified mode, so the price row measures at its preferred size before
        // its width is compared.
        holder.priceLayout.measure(0,0);
        // Widens the price text to cardWidth when that is larger, e.g. cardWidth 400 and measured
        // 250 gives width 400; a smaller or zero cardWidth leaves it as is.
        if (cardWidth != 0) {
            if (cardWidth > holder.getActualPrice().getMeasuredWidth()) {
                holder.getActualPrice().getLayoutParams().width = cardWidth;
            }
        }

        holder.body.measure(0,0);

        // The background is made square, with a side equal to the larger of the last inflated card
        // height and the dimension, e.g. 300 and 200 give 300 by 300.
        holder.background.getLayoutParams().height = Math.max(itemHeight, bgImageHeight);
        holder.background.getLayoutParams().width = Math.max(itemHeight, bgImageHeight);

        CustomTextView dollarSign = holder.dollarSign;
        dollarSign.setText(option.getCurrency());

        // The profile notice can appear only on the first card, and only when the rider can switch
        // personas.
        holder.profilesInfo.setVisibility(ProfileUtils.canSwitchPersonas() && position == 0 ? View.VISIBLE : View.GONE);

        int color;
        try {
            // Accepts colors with or without a leading '#'; any parse failure, including a null
            // color, is logged and falls back to the primary color.
            final String fullColorString = option.getColor().startsWith("#") ? option.getColor() : "#" + option.getColor();
            color = Color.parseColor(fullColorString);
        } catch (Exception e) {
            color = -1;
            logger.warning(String.format("Can't parse %1$s as a color", option.getColor()));
        }

        if (color == -1) {
            color = ContextCompat.getColor(activity, R.color.colorPrimary);
        }

        holder.getActualPrice().setTextColor(color);
        dollarSign.setTextColor(color);
        holder.leftLine.setBackgroundColor(color);
        holder.background.setColorFilter(color);
        holder.background.setAlpha(0.2f);
        // The price, currency, side line and background take the option color, while the profile
        // notice always uses the dimmed profile color.
        holder.profilesInfo.setTextColor(ContextCompat.getColor(activity, R.color.profileInfoColorDimmed));

        String viapassName = ViapassNameProvider.getViapassName(AccountManager.get().getData().getAccountResponse());
        holder.profilesInfo.setText(ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.profile_via_pass_info, viapassName));

        PersonaInfo persona = ProfileUtils.getActivePersona();
        Long paymentMethodId = persona != null ? persona.getDefaultPaymentMethodId() : null;

        PaymentMethodDetails paymentMethodDetails = ProfileUtils.findPaymentMethodById(paymentMethodId);

        // For a personal persona whose default payment method is a voucher, the first card
        // replaces the profile text with a voucher warning and shows it even when persona
        // switching is off.
        if (persona != null
                && paymentMethodDetails != null
                && PaymentMethodType.VOUCHER.equals(paymentMethodDetails.getPaymentMethod())
                && PersonaType.PERSONAL.equals(persona.getPersonaType())
                && position == 0) {
            String warningText = activity.getString(R.string.voucher_warning, viapassName, ProfileUtils.getPaymentMethodDisplayName(paymentMethodDetails));
            holder.profilesInfo.setText(warningText);
            holder.profilesInfo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return options == null ? 0 : options.size();
    }

    @Override
    public long getItemId(int position) {
        return options.get(position).getId().intValue();
    }

    @Override
    public OptionViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.subscription_option_card, parent, false);

        // Measures the new card unconstrained; its height is kept in itemHeight and used by later
        // binds to size the background.
        view.measure(0, 0);
        itemHeight = view.getMeasuredHeight();

        logger.debug("itemHeight = " + itemHeight + ", bg_height = " + bgImageHeight);

        return new OptionViewHolder(view);
    }

    public void updateOptions(List<SubscriptionPurchaseOption> newOptions, int cardWidth) {
        // The diff is calculated before the owned list is cleared, so it sees the old contents
        // against the new ones.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new SubscriptionOptionDiffCallback(this.options, newOptions));
        this.options.clear();
        this.options.addAll(newOptions);

        // A width change affects every bound price view, so all items are rebound; otherwise only
        // the differences are dispatched.
        if (this.cardWidth != cardWidth) {
            logger.debug("notifyDataSetChanged");
            this.cardWidth = cardWidth;
            notifyDataSetChanged();
        } else {
            logger.debug("dispatchUpdatesTo");
            diffResult.dispatchUpdatesTo(this);
        }
    }

    public interface OnOptionClickListener {
        void onOptionSelected(SubscriptionPurchaseOption option, int position);
    }

    public static class OptionViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public ImageView background;
        public CustomTextView explanation;
        public CustomTextView body;
        private CustomTextView actualPrice;
        public CustomTextView taxIncluded;
        public View priceLayout;
        public CustomTextView dollarSign;
        public ImageView brandImage;

        public View leftLine;
        public CustomTextView profilesInfo;

        CustomTextView getActualPrice() {
            return actualPrice;
        }

        public OptionViewHolder(View itemView) {
            super(itemView);
            // Holders are never reused, so each position binds to a newly created card.
            setIsRecyclable(false);
            actualPrice = (CustomTextView) itemView.findViewById(R.id.tvActualPrice);
            explanation = (CustomTextView) itemView.findViewById(R.id.tvSubscriptionOptionExplanation);
            body = (CustomTextView) itemView.findViewById(R.id.tvSubscriptionOptionBody);
            cardView = (CardView) itemView.findViewById(R.id.purchase_options_card_view);
            background = (ImageView) itemView.findViewById(R.id.ivSubscriptionBackground);
            taxIncluded = (CustomTextView) itemView.findViewById(R.id.tvTaxIncluded);
            priceLayout = itemView.findViewById(R.id.llPrice);
            dollarSign = (CustomTextView) itemView.findViewById(R.id.tvDollar);
            profilesInfo = (CustomTextView) itemView.findViewById(R.id.tvProfilesInfo);
            leftLine = itemView.findViewById(R.id.leftLine);
            brandImage = (ImageView) itemView.findViewById(R.id.ivBrand);
        }
    }
}
