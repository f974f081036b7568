/*
 * Makes a two-element unmodifiable set. Equal or null arguments throw inside
 * ImmutableSets.ofArray.
 */
package via.rider.activities;

import java.util.Set;

public final class PairSets {

    public static <E> Set<E> of(E first, E second) {
        return ImmutableSets.ofArray(first, second);
    }
}
