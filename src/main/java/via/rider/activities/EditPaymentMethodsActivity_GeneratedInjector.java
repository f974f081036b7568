package via.rider.activities;

public interface EditPaymentMethodsActivity_GeneratedInjector {
    void injectEditPaymentMethodsActivity(EditPaymentMethodsActivity activity);
}
