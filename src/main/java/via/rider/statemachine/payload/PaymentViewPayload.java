/*
 * All three fields are final and set once; a changed persona status comes from
 * withPersonaChangeStatus, which returns a new instance and leaves this one as it is. Equality and
 * hashing use all three fields, so two instances built with the same values are equal.
 */
package via.rider.statemachine.payload;

import androidx.annotation.NonNull;

import java.util.Objects;

import via.rider.analytics.enums.AccessFromScreenEnum;

/**
 * What the toolbar's payment view is asked to do, where a persona change stands, and the screen the
 * payment view was opened from.
 */
public class PaymentViewPayload {

    public enum PaymentViewAction {
        OPEN_PAYMENT,
        CHANGE_PROFILES
    }

    public enum PersonaChangeStatus {
        PENDING,
        SENT,
        SUCCESS
    }

    private final PaymentViewAction paymentViewAction;
    private final PersonaChangeStatus personaChangeStatus;
    private final AccessFromScreenEnum accessFromScreenEnum;

    /**
     * Arguments are stored as given with no checks, so any of them may be null.
     */
    public PaymentViewPayload(PaymentViewAction paymentViewAction, PersonaChangeStatus personaChangeStatus,
                              AccessFromScreenEnum accessFromScreenEnum) {
        this.paymentViewAction = paymentViewAction;
        this.personaChangeStatus = personaChangeStatus;
        this.accessFromScreenEnum = accessFromScreenEnum;
    }

    public PaymentViewAction getPaymentViewAction() {
        return paymentViewAction;
    }

    public PersonaChangeStatus getPersonaChangeStatus() {
        return personaChangeStatus;
    }

    public AccessFromScreenEnum getAccessFromScreenEnum() {
        return accessFromScreenEnum;
    }

    /**
     * The same action and screen with another persona change status.
     */
    public PaymentViewPayload withPersonaChangeStatus(PersonaChangeStatus status) {
        return new PaymentViewPayload(paymentViewAction, status, accessFromScreenEnum);
    }

    /**
     * No separate null check is needed: instanceof is false for null, so equals(null) returns
     * false.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PaymentViewPayload)) {
            return false;
        }
        PaymentViewPayload other = (PaymentViewPayload) o;
        // Enum constants compare correctly with ==, and null fields compare equal only to null.
        return paymentViewAction == other.paymentViewAction && personaChangeStatus == other.personaChangeStatus
                && accessFromScreenEnum == other.accessFromScreenEnum;
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null elements, so a null field does not throw here.
        return Objects.hash(paymentViewAction, personaChangeStatus, accessFromScreenEnum);
    }

    @NonNull
    @Override
    public String toString() {
        return "PaymentViewPayload(" + paymentViewAction + ", " + personaChangeStatus + ", " + accessFromScreenEnum + ")";
    }
}
