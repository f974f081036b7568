/*
 * Reads the live-activity feature toggle through a Hilt entry point fetched from the application,
 * instead of taking the toggle reader by constructor injection.
 */
package via.rider.features.live_activity.usecase

import javax.inject.Inject
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import via.rider.ViaRiderApplication
import via.rider.features.flexity_reader.domain.ReadFeatureToggleUseCase

/** Whether trip updates show as a live notification, by the rider's feature toggle. */
class LiveActivityUseCase @Inject constructor() {
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface Dependencies {
        fun readFeatureToggleUseCase(): ReadFeatureToggleUseCase
    }

    /**
     * The entry point is resolved from the application instance on every call; it is not cached in
     * a field.
     */
    fun isEnabled(): Boolean =
        EntryPointAccessors.fromApplication(ViaRiderApplication.getInstance(), Dependencies::class.java)
            .readFeatureToggleUseCase().read { it.isLiveActivityEnabled }
}
