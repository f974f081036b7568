package via.rider.features.payments.usecase

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import kotlin.jvm.JvmStatic
import via.rider.ViaRiderApplication

/**
 * Entry point for providing GooglePayEnabledUseCase instance outside of
 * dependency injection and into contexts where DI is not supported.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface GooglePayUseCaseProvider {
    fun getGooglePayEnabledUseCase(): GooglePayEnabledUseCase

    /**
     * The default context is the application instance, so callers without their own Context still
     * reach the singleton component.
     */
    companion object {
        /**
         * Lets Java callers invoke this without naming the Companion.
         */
        @JvmStatic
        fun provideGooglePayEnabledUseCase(context: Context = ViaRiderApplication.getInstance()): GooglePayEnabledUseCase =
            EntryPoints.get(context, GooglePayUseCaseProvider::class.java)
                .getGooglePayEnabledUseCase()
    }
}
