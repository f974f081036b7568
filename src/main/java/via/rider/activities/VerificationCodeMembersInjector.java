/*
 * Declares a single method that injects members into an EnterVerificationCodeActivity.
 */
package via.rider.activities;

public interface VerificationCodeMembersInjector {
  void injectMembers(EnterVerificationCodeActivity instance);
}
