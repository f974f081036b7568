/*
 * Exposes the activity-scoped CustomToaster through a Hilt entry point, so code that cannot use
 * injection can still fetch it.
 */
package via.rider.common.custom_toaster

import android.content.Context

import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent

import kotlin.jvm.JvmStatic

@EntryPoint
@InstallIn(ActivityComponent::class)
interface CustomToasterProvider {
    val toaster: CustomToaster

    companion object {
        /**
         * The context must let Hilt reach an activity component, as a Hilt-enabled activity does;
         * otherwise the lookup fails.
         */
        @JvmStatic
        fun get(context: Context): CustomToaster =
            EntryPoints.get(context, CustomToasterProvider::class.java).toaster
    }
}
