package via.rider.activities;

public interface PaymentMethodsActivityComponent {
    void injectPaymentMethodsActivity(BasePaymentMethodsActivity activity);
}
