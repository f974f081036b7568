/*
 * Wraps exactly three values in an array and hands it to ImmutableSets.ofArray to form one Set.
 */
package via.rider.analytics.logs.app;

import java.util.Set;

import via.rider.activities.ImmutableSets;

public final class AppEventSets {
    public static Set of(Object val1, Object val2, Object val3) {
        return ImmutableSets.ofArray(new Object[]{val1, val2, val3});
    }
}
