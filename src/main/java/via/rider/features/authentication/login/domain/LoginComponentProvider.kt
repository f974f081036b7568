/*
 * Gets a Hilt entry point from the application context so that code without injection can reach
 * the login component.
 */
package via.rider.features.authentication.login.domain

import android.content.Context
import dagger.hilt.EntryPoints

internal interface LoginComponentProvider {

    val loginComponent: DialogManagerProvider

    companion object {
        /**
         * Marked static so Java callers can use it without the companion.
         */
        @JvmStatic
        fun resolveComponent(context: Context): DialogManagerProvider =
            EntryPoints
                .get(
                    context.applicationContext,
                    LoginComponentProvider::class.java
                ).loginComponent
    }
}
