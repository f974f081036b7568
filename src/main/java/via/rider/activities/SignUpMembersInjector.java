/*
 * Declares one entry point that takes a SignUpActivity for member injection.
 */
package via.rider.activities;

public interface SignUpMembersInjector {
    void injectSignUp(SignUpActivity signUpActivity);
}
