package via.rider.activities;

public interface EditPaymentMethodsActivityKt_GeneratedInjector {
    void injectEditPaymentMethodsActivityKt(EditPaymentMethodsActivityKt activity);
}
