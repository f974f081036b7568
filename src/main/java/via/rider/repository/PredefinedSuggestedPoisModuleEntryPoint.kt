/*
 * Gives code outside Hilt injection access to the singleton-scoped
 * PredefinedSuggestedPoisRepository.
 */
package via.rider.repository

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import via.rider.ViaRiderApplication

/**
 * Entry point that provides a way to obtain [PredefinedSuggestedPoisRepository] in
 * classes that are not injected by Hilt.
 *
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface PredefinedSuggestedPoisModuleEntryPoint {
    val predefinedSuggestedPoisRepository: PredefinedSuggestedPoisRepository

    companion object {
        /**
         * Returns the entry point rather than the repository, so callers read
         * predefinedSuggestedPoisRepository from the result. Because of JvmOverloads, Java callers
         * may omit the Context, and the application instance is used instead.
         */
        @JvmStatic
        @JvmOverloads
        fun getPredefinedSuggestedPoisModuleEntryPoint(
            context: Context = ViaRiderApplication.getInstance(),
        ): PredefinedSuggestedPoisModuleEntryPoint = EntryPoints.get(
            context,
            PredefinedSuggestedPoisModuleEntryPoint::class.java,
        )
    }
}
