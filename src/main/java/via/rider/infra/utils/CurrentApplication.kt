package via.rider.infra.utils

import android.app.Application

/**
 * The running application, for infra code that has no context passed in and must not depend on the
 * app module. Null before the application is created.
 */
internal object CurrentApplication {
    fun get(): Application? = try {
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application?
    } catch (e: ReflectiveOperationException) {
        null
    }
}
