/*
 * Builds an unmodifiable set from varargs. A null throws NullPointerException and a repeat throws
 * IllegalArgumentException, so the size always equals the argument count.
 */
package via.rider.activities;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class ImmutableSets {

    @SuppressWarnings("unchecked")
    public static <EE> Set<EE> ofArray(EE... elements) {
        Set<EE> set = new HashSet<>(elements.length);
        for (EE e : elements) {
            Objects.requireNonNull(e);
            if (!set.add(e)) {
                throw new IllegalArgumentException("duplicate element: " + e);
            }
        }
        return Collections.unmodifiableSet(set);
    }
}
