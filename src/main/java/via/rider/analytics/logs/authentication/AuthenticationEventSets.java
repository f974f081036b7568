/*
 * Wraps a single value in a one-element array and hands it to ImmutableSets.ofArray to form a Set.
 */
package via.rider.analytics.logs.authentication;

import java.util.Set;

import via.rider.activities.ImmutableSets;

public final class AuthenticationEventSets {
    public static Set of(Object val1) {
        return ImmutableSets.ofArray(new Object[]{val1});
    }
}
