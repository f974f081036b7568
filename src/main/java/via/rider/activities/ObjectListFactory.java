package via.rider.activities;

import java.util.List;

/**
 * Creates a list of the four given objects.
 */
public final class ObjectListFactory {

    /**
     * Returns a raw List holding the four arguments in the given order.
     */
    public static List listOf(Object element1, Object element2, Object element3, Object element4) {
        return List.of(new Object[]{element1, element2, element3, element4});
    }
}
