package via.rider.infra.utils

import java.util.Optional
import java.util.function.Supplier

/**
 * Null-safe resolution of getter chains: a chain that throws (typically a NullPointerException on a
 * missing link) resolves to null.
 */
object ObjectUtils {
    @JvmStatic
    fun <T> resolveOrNull(resolver: Supplier<T>): T? = try {
        resolver.get()
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun <T> resolveOrElse(resolver: Supplier<T>, other: T): T = resolveOrNull(resolver) ?: other

    @JvmStatic
    fun <T : Any> resolve(resolver: Supplier<T?>): Optional<T> = try {
        Optional.ofNullable(resolver.get())
    } catch (e: Exception) {
        Optional.empty()
    }

    @JvmStatic
    fun isInstanceOfAny(obj: Any?, vararg classes: Class<*>): Boolean = classes.any { it.isInstance(obj) }
}
