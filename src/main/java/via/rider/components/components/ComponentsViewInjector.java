package via.rider.components.components;

/** Injects the views built on HiltInjectedView; the view component implements it. */
public interface ComponentsViewInjector {
    void injectAddressBottomView(AddressBottomView view);
}
