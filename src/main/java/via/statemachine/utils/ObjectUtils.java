package via.statemachine.utils;

import java.util.concurrent.Callable;

/**
 * Null-safe reads of call chains and class checks.
 */
public final class ObjectUtils {
    private ObjectUtils() {
    }

    /**
     * The supplier's value, or null when the chain it reads throws (a null link, typically).
     */
    public static <T> T resolveOrNull(Callable<T> supplier) {
        return resolveOrElse(supplier, null);
    }

    public static <T> T resolveOrElse(Callable<T> supplier, T orElse) {
        try {
            T value = supplier.call();
            return value != null ? value : orElse;
        } catch (Exception e) {
            return orElse;
        }
    }

    public static boolean isInstanceOfAny(Object object, Class<?>... classes) {
        for (Class<?> c : classes) {
            if (c.isInstance(object)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isExactInstanceOfAny(Object object, Class<?>... classes) {
        for (Class<?> c : classes) {
            if (object != null && object.getClass() == c) {
                return true;
            }
        }
        return false;
    }
}
