package via.rider.features.fixed_route_realtime.domain

import javax.inject.Inject
import via.rider.features.flexity_reader.data.network.model.GrowthBookFeatureToggles
import via.rider.features.flexity_reader.domain.ReadFeatureToggleUseCase

/** Whether live fixed-route tracking is on (the GrowthBook toggle); a missing toggle reads as off. */
class IsLiveFixedRouteEnabledUseCase @Inject constructor(
    private val readFeatureToggleUseCase: ReadFeatureToggleUseCase,
) {
    private fun readLiveFixedRouteToggle(toggles: GrowthBookFeatureToggles) = toggles.isLiveFixedRouteEnabled

    val isEnabled: Boolean
        get() = readFeatureToggleUseCase.read(::readLiveFixedRouteToggle)
}
