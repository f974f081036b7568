/*
 * Declares injection into the concrete sign-up payment screen, AddPaymentMethodOnSignupActivityKt.
 */
package via.rider.features.signup;

public interface AddPaymentMethodOnSignupActivityKtComponent {
    void inject(AddPaymentMethodOnSignupActivityKt activity);
}
