package via.rider.components.payment.creditcard;

/**
 * Receives focus requests from the entry fields of the credit card form: an emptied field asks to
 * move back to the previous field, and a field can ask to take the focus itself.
 */
public interface CreditEntryDelegate {

    /** Backspace was pressed on the empty field. */
    void onFieldEmpty(CreditEntryEditText field);

    /** The field wants the focus, e.g. after its last character was deleted. */
    void focusField(CreditEntryEditText field);
}
