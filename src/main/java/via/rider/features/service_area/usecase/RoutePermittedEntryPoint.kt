/*
 * Lets code that Hilt cannot inject fetch IsRoutePermittedUseCase from the application's
 * SingletonComponent. provideUseCase looks the entry point up again on each call, so it depends on
 * ViaRiderApplication.getInstance() returning the Hilt application.
 */
package via.rider.features.service_area.usecase

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import via.rider.ViaRiderApplication

/**
 * Hilt entry point for obtaining [IsRoutePermittedUseCase] from classes
 * that can't be constructor-injected.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface RoutePermittedEntryPoint {

    val routePermittedUseCase: IsRoutePermittedUseCase

    companion object {
        fun provideUseCase(): IsRoutePermittedUseCase {
            val hiltEntryPoint = EntryPointAccessors.fromApplication(
                ViaRiderApplication.getInstance(),
                RoutePermittedEntryPoint::class.java
            )
            return hiltEntryPoint.routePermittedUseCase
        }
    }
}
