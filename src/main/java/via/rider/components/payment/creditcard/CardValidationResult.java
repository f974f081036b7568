package via.rider.components.payment.creditcard;

import androidx.annotation.NonNull;

/**
 * The outcome of checking one card field: the text to show (formatted), whether it is valid and
 * whether it is complete (no more characters expected). toString gives the text as typed.
 */
public class CardValidationResult {
    private final String rawText;
    private final String formattedText;
    private final boolean valid;
    private final boolean complete;
    private final int maxLength;

    public CardValidationResult(String rawText, String formattedText, boolean valid, boolean complete, int maxLength) {
        this.rawText = rawText;
        this.formattedText = formattedText;
        this.valid = valid;
        this.complete = complete;
        this.maxLength = maxLength;
    }

    public String getFormattedText() {
        return formattedText;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isComplete() {
        return complete;
    }

    /** The most characters the field may hold, formatting included. */
    public int getMaxLength() {
        return maxLength;
    }

    @NonNull
    @Override
    public String toString() {
        return rawText;
    }
}
