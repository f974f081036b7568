package via.rider.interfaces;

import androidx.annotation.Nullable;

import via.rider.statemachine.payload.PaymentViewPayload;

/** A state payload that says how the toolbar's payment view shows. */
public interface IPayloadWithPaymentView {
    @Nullable
    PaymentViewPayload getPaymentViewPayload();
}
