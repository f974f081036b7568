package via.rider.activities;

/** Injectors of the payment activity bases. */
public interface ScreenMembersInjector extends PaymentMethodsActivityComponent, RiderActivityComponent {
}
