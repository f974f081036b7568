/*
 * Lets code outside Hilt injection get LoadSplashUseCase from the singleton component through a
 * Hilt entry point; createLoadSplashUseCase defaults to the application instance as context, and
 * createFor calls it with that default.
 */
package via.rider.features.splash.usecase

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import via.rider.ViaRiderApplication

@EntryPoint
@InstallIn(SingletonComponent::class)
interface SplashUseCaseEntryPoint {
    fun loadSplashUseCase(): LoadSplashUseCase

    companion object {
        @JvmStatic
        fun createLoadSplashUseCase(
            context: Context = ViaRiderApplication.getInstance()
        ): LoadSplashUseCase =
            EntryPoints
                .get(context, SplashUseCaseEntryPoint::class.java)
                .loadSplashUseCase()

        @JvmStatic
        fun createFor(): LoadSplashUseCase = createLoadSplashUseCase()
    }
}
