/*
 * Declares the component method MapActivityKtInjector casts to and calls to inject a
 * MapActivityKt.
 */
package via.rider.activities;

public interface MapActivityKtMembersInjectorComponent {
    void injectMapActivity(MapActivityKt mapActivityKt);
}
