package via.rider.activities;

/** Injectors of the account and payment-method editing screens. */
public interface ScreenInjector extends EditAccountInfoActivity_GeneratedInjector, EditPaymentMethodsActivity_GeneratedInjector,
        EditPaymentMethodsActivityKt_GeneratedInjector {
}
