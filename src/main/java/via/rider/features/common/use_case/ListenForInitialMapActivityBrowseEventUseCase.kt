package via.rider.features.common.use_case

import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import via.rider.frontend.entity.location.ServicePolyline

/**
 * Reports the map browse event once per screen: waits until [listen]'s flow first says the map is
 * ready to browse (true; false and null are skipped), then hands over to the report use case.
 */
class ListenForInitialMapActivityBrowseEventUseCase @Inject constructor(
    private val reportMapActivityBrowseEventUseCase: ReportMapActivityBrowseEventUseCase,
) {
    suspend fun listen(
        mapBrowseReadyFlow: Flow<Boolean?>,
        source: String,
        isInZone: () -> Boolean,
        polygonStyles: () -> List<ServicePolyline>,
    ) {
        flow { mapBrowseReadyFlow.collect(InitialMapBrowseEventFilterCollector(this)) }.first()
        reportMapActivityBrowseEventUseCase.report(source, isInZone, polygonStyles)
    }
}
