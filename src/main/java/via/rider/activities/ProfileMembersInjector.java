/*
 * Declares one entry point that takes a ProfileActivity for member injection.
 */
package via.rider.activities;

public interface ProfileMembersInjector {
    void injectProfile(ProfileActivity profileActivity);
}
