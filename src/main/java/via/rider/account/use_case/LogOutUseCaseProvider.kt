package via.rider.account.use_case

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import via.rider.ViaRiderApplication

/**
 * Hilt entry point that lets non-injected code get a LogOutUseCase from the singleton component.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface LogOutUseCaseProvider {
    fun create(): LogOutUseCase

    companion object {
        /**
         * Entry point to be used in non-injected classes/objects to get a [LogOutUseCase] instance
         * from the component bound to the given [context].
         */
        @JvmStatic
        fun createFor(
            context: Context = ViaRiderApplication.getInstance()
        ): LogOutUseCase =
            EntryPoints.get(
                context,
                LogOutUseCaseProvider::class.java
            ).create()
    }
}
