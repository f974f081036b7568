package via.rider.features.signup;

/** Injectors of the sign-up payment screens. */
public interface SignUpFlowInjector extends AddPaymentMethodOnSignupActivityKtComponent {
    void inject(AddPaymentMethodOnSignupActivity activity);
}
