/*
 * Card brands, each with a full and a short display-name string resource. Jackson writes a brand
 * as its ordinal through getCardServerName and reads it back with forValue, so the declaration
 * order is the wire format.
 */
package via.rider.frontend.entity.card;

import androidx.annotation.StringRes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import hinwech.neumunster.R;

public enum CreditCardType {

    /**
     * Inserting or reordering constants changes which number stands for which brand. Only AMEX has
     * a short name that differs from its full name.
     */
    VISA(R.string.cc_visa, R.string.cc_visa),
    MASTER_CARD(R.string.cc_master_card, R.string.cc_master_card),
    AMEX(R.string.cc_amex, R.string.cc_amex_short),
    DISCOVER(R.string.cc_discover, R.string.cc_discover),
    JCB(R.string.cc_jcb, R.string.cc_jcb),
    ELO(R.string.elo_card, R.string.elo_card);

    @StringRes
    private int mCardNameId;

    @StringRes
    private int mShortCardNameId;

    CreditCardType(@StringRes final int cardNameId, @StringRes final int shortCardNameId) {
        this.mCardNameId = cardNameId;
        this.mShortCardNameId = shortCardNameId;
    }

    /**
     * Maps a number to the constant at that ordinal. For example, 2 gives AMEX, while null, -1 or
     * 6 give null instead of an error.
     */
    @JsonCreator
    public static CreditCardType forValue(Integer value) {
        if (value == null) {
            return null;
        }
        CreditCardType[] types = CreditCardType.values();
        if (value >= 0 && value < types.length) {
            return types[value];
        } else {
            return null;
        }
    }

    @StringRes
    public int getCardNameId() {
        return mCardNameId;
    }

    @JsonValue
    public int getCardServerName() {
        return this.ordinal();
    }

    public int getShortCardNameId() {
        return mShortCardNameId;
    }
}
