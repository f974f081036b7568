/*
 * Wraps a value that may be null, where null stands for absence. Only empty() or ofNullable(null)
 * yield an empty holder, and both return one shared instance. of rejects null outright.
 */
package via.rider.infra.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.NoSuchElementException;

/**
 * A holder of a value that may be absent.
 */
public final class Optional<T> {
    private static final Optional<?> EMPTY = new Optional<>(null);

    @Nullable
    private final T value;

    private Optional(@Nullable T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        // The unchecked cast never fails at run time, because the shared holder has no value to
        // read as any type.
        return (Optional<T>) EMPTY;
    }

    public static <T> Optional<T> of(@NonNull T value) {
        if (value == null) throw new NullPointerException();
        return new Optional<>(value);
    }

    public static <T> Optional<T> ofNullable(@Nullable T value) {
        return value == null ? empty() : new Optional<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    @NonNull
    public T get() {
        if (value == null) throw new NoSuchElementException("No value present");
        return value;
    }

    /**
     * Returns other when empty; other itself may be null.
     */
    public T orElse(T other) {
        return value != null ? value : other;
    }
}
