package via.rider.adapters;

import android.content.Context;

/**
 * Shows a payment card row as usable or not: a card that cannot pay for tickets is dimmed and its selection
 * and row clicks are turned off; a usable card keeps what the adapter set.
 */
final class CardEnabledState {
    private static final float DISABLED_ALPHA = 0.4f;

    private CardEnabledState() {
    }

    static void apply(CreditCardsAdapter adapter, Context context, CreditCardsAdapter.CardViewHolder cardHolder, boolean enabled) {
        cardHolder.itemView.setAlpha(enabled ? 1f : DISABLED_ALPHA);
        cardHolder.checkbox.setEnabled(enabled);
        if (!enabled) {
            cardHolder.checkboxContainer.setClickable(false);
            cardHolder.clickableCard.setClickable(false);
        }
    }
}
