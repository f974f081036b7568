/*
 * Hilt entry point that lets code without constructor injection get the DialogManager bound in the
 * singleton component. Each companion lookup goes through the application context, so passing an
 * Activity or View context also works.
 */
package via.rider.features.dialog

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface DialogManagerProvider {
    fun dialogManager(): DialogManager

    companion object {
        @JvmStatic
        fun dialogManagerFor(context: Context): DialogManager =
            EntryPoints.get(context.applicationContext, DialogManagerProvider::class.java).dialogManager()

        /**
         * from, get and getDialogManager are aliases, and each one delegates to dialogManagerFor.
         */
        @JvmStatic
        fun from(context: Context): DialogManager = dialogManagerFor(context)

        @JvmStatic
        fun get(context: Context): DialogManager = dialogManagerFor(context)

        @JvmStatic
        fun getDialogManager(context: Context): DialogManager = dialogManagerFor(context)

        /**
         * Exposes the companion object itself as a property.
         */
        val ACCESSOR: Companion = this
    }
}
