package via.rider.activities;

/** Injects the change-password screen; the activity component implements it. */
public interface ActivityInjector {
    void injectChangePasswordActivity(ChangePasswordActivity activity);
}
