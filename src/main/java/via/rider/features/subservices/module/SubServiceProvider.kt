/*
 * Lets code that cannot take constructor injection reach the singleton use case and repository
 * from the Hilt graph. Every locator function looks the entry point up from the application
 * instance, and locator returns the companion itself.
 */
package via.rider.features.subservices.module

import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import kotlin.jvm.JvmStatic
import via.rider.ViaRiderApplication
import via.rider.features.subservices.repository.SubServiceRepository
import via.rider.features.subservices.usecase.ResolveSubServicesUseCase

@EntryPoint
@InstallIn(SingletonComponent::class)
interface SubServiceProvider {
    val subServiceUseCase: ResolveSubServicesUseCase
    val subServiceRepository: SubServiceRepository

    @Suppress("UNUSED")
    companion object Locator {
        @JvmStatic
        fun get(): SubServiceProvider = EntryPoints.get(
            ViaRiderApplication.getInstance(),
            SubServiceProvider::class.java,
        )

        @JvmStatic
        fun getInstance(): SubServiceProvider = get()

        /**
         * Unlike its siblings, this is not JvmStatic, so Java callers reach it through the
         * companion.
         */
        fun getDependency(): SubServiceProvider = get()

        @JvmStatic
        val locator: Locator
            get() = this
    }
}
