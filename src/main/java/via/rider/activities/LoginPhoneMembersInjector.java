/*
 * Declares one entry point that takes a LoginPhoneActivity for member injection.
 */
package via.rider.activities;

public interface LoginPhoneMembersInjector {
    void injectLoginPhone(LoginPhoneActivity loginPhoneActivity);
}
