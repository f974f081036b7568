package via.rider.features.common.use_case

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import via.rider.features.subservices.repository.SubServiceRepository
import via.rider.frontend.entity.location.ServicePolyline
import javax.inject.Inject

/**
 * Reports the map browse event again each time the rider switches to another sub-service while the
 * map screen is open. The selection present when listening starts is skipped: the initial browse
 * event covers it.
 */
class ListenForSubServiceMapActivityBrowseEventUseCase @Inject constructor(
    private val reportMapActivityBrowseEventUseCase: ReportMapActivityBrowseEventUseCase,
    private val subServiceRepository: SubServiceRepository,
) {
    fun listen(
        scope: CoroutineScope,
        isInZone: () -> Boolean,
        polygonStyles: () -> List<ServicePolyline>,
    ) {
        scope.launch {
            subServiceRepository.selectedSubServiceIdFlow
                .drop(1)
                .filterNotNull()
                .collect {
                    reportMapActivityBrowseEventUseCase.report(SOURCE_SUB_SERVICE_CHANGE, isInZone, polygonStyles)
                }
        }
    }

    private companion object {
        const val SOURCE_SUB_SERVICE_CHANGE = "subservice_change"
    }
}
