/*
 * Declares the single hook through which a component injects a LoginActivity's fields.
 */
package via.rider.activities;

public interface LoginActivity_GeneratedInjector {
    void injectLoginActivity(LoginActivity activity);
}
