/*
 * Lists recurring-ride options as cards in a RecyclerView and marks as selected each card whose
 * RecurringType equals selectedType. A card shows an optional title and subtitle, and a
 * "{dayOfTheWeek}" placeholder in the subtitle is filled from the stored date. Tapping a card of a
 * different type makes that type selected and rebinds all cards. The OptionSelectionListener is
 * told on every tap, including a tap on a card that is already selected.
 */
package via.rider.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import hinwech.neumunster.R;

import java.util.Date;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.ride.recurring.RecurringOption;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.DateUtil;

public class RecurringOptionAdapter extends RecyclerView.Adapter<RecurringOptionAdapter.RecurringOptionViewHolder> {

    private static final ViaLogger logger = ViaLogger.getLogger(RecurringOptionAdapter.class);

    public interface OptionSelectionListener {
        void onOptionSelected(RecurringOption option);
    }

    public static class RecurringOptionViewHolder extends RecyclerView.ViewHolder {
        private CardView card;
        private CustomTextView headerText;
        private CustomTextView explanationText;

        public RecurringOptionViewHolder(View itemView) {
            super(itemView);
            setIsRecyclable(false);
            card = itemView.findViewById(R.id.cvRepeatOption);
            headerText = itemView.findViewById(R.id.tvRepeatHeader);
            explanationText = itemView.findViewById(R.id.tvRepeatExplanation);
        }

        static CardView getCard(RecurringOptionViewHolder holder) {
            return holder.card;
        }

        static CustomTextView getHeaderText(RecurringOptionViewHolder holder) {
            return holder.headerText;
        }

        static CustomTextView getExplanationText(RecurringOptionViewHolder holder) {
            return holder.explanationText;
        }
    }

    private List<RecurringOption> options;
    private OptionSelectionListener listener;
    /**
     * Holds the last params object built. Each bind assigns a fresh instance, so cards never share
     * one params object and its margins.
     */
    private FrameLayout.LayoutParams layoutParams;
    /**
     * Type of the option shown as selected; null means no card is selected.
     */
    private RecurringType selectedType;
    /**
     * Date whose weekday fills the subtitle placeholder; when it is null the subtitle is shown
     * unchanged.
     */
    private Date date;

    public RecurringOptionAdapter(List<RecurringOption> options, OptionSelectionListener listener, RecurringType type, Date date) {
        // setOptions also builds an initial layoutParams, which the first bind replaces.
        setOptions(options, listener);
        this.selectedType = type;
        this.date = date;
    }

    @Override
    public int getItemCount() {
        return options == null ? 0 : options.size();
    }

    private RecurringOption getOption(int index) {
        if (options == null) {
            return null;
        }
        return options.get(index);
    }

    private void setOptions(List<RecurringOption> options, OptionSelectionListener listener) {
        this.options = options;
        this.listener = listener;
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBindViewHolder(RecurringOptionViewHolder holder, final int index) {
        final RecurringOption option = getOption(index);
        if (option != null) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every card except the first gets the top margin from resources; the first card sits
            // flush at the top.
            if (index != 0) {
                layoutParams.setMargins(0, ViaRiderApplication.getInstance2().getResources().getDimensionPixelSize(R.dimen.scheduler_repeat_option_top_margin), 0, 0);
            } else {
                layoutParams.setMargins(0, 0, 0, 0);
            }
            RecurringOptionViewHolder.getCard(holder).setLayoutParams(layoutParams);

            // A null or empty title hides the header rather than leaving a blank line; the
            // subtitle below is handled the same way.
            if (!TextUtils.isEmpty(option.getTitle())) {
                RecurringOptionViewHolder.getHeaderText(holder).setText(option.getTitle());
                RecurringOptionViewHolder.getHeaderText(holder).setVisibility(View.VISIBLE);
            } else {
                RecurringOptionViewHolder.getHeaderText(holder).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(option.getSubTitle())) {
                // String.replace swaps every occurrence of "{dayOfTheWeek}" for the full weekday
                // name that DateUtil produces for the stored date.
                RecurringOptionViewHolder.getExplanationText(holder).setText(date == null ? option.getSubTitle()
                        : option.getSubTitle().replace("{dayOfTheWeek}", DateUtil.formatFullWeekday(date)));
                RecurringOptionViewHolder.getExplanationText(holder).setVisibility(View.VISIBLE);
            } else {
                RecurringOptionViewHolder.getExplanationText(holder).setVisibility(View.GONE);
            }

            RecurringOptionViewHolder.getCard(holder).setSelected(isSelectedOption(option));
            RecurringOptionViewHolder.getCard(holder).setOnClickListener(cardView -> onOptionClicked(option, holder, cardView));

        }
    }

    private boolean isSelectedOption(RecurringOption option) {
        // Equality is by RecurringType alone, so options sharing a type are all shown as selected.
        return selectedType != null && selectedType.equals(option.getType());
    }

    private void onOptionClicked(final RecurringOption option, final RecurringOptionViewHolder holder, View cardView) {
        logger.debug("Repeat schedule: option click : " + option);
        // Only a change of type causes a rebind. The clicked card is cleared first, and
        // notifyDataSetChanged then rebinds every card, which sets each card's selection from the
        // new selectedType.
        if (!isSelectedOption(option)) {
            selectedType = option.getType();
            RecurringOptionViewHolder.getCard(holder).setSelected(false);
            notifyDataSetChanged();
        }

        // The listener is called whether or not the selection changed.
        if (listener != null) {
            listener.onOptionSelected(option);
        }
    }

    @Override
    public RecurringOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecurringOptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_repeat_option_bg, parent, false));
    }
}
