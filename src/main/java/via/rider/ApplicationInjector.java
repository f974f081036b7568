package via.rider;

/**
 * Single-method contract through which a component injects the ViaRiderApplication instance.
 */
public interface ApplicationInjector {
  void injectApplication(ViaRiderApplication application);
}
