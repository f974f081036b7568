package via.rider.interfaces;

/** Marks the payloads whose payment view the service-area view model follows. */
public interface PaymentViewPayloadHolder extends IPayloadWithPaymentView {
}
