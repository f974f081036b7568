/*
 * Passes each activation value from a flow to AnalyticsManager.setActive, logging it first through
 * the shared analytics logger.
 */
package via.rider.analytics.usecase

import kotlinx.coroutines.flow.FlowCollector

import via.analytics.tracker.base.AnalyticsManager

internal class ActivationFlowCollector(
    private val analyticsManager: AnalyticsManager,
) : FlowCollector<Boolean> {

    /**
     * In InitAnalyticsManagerUseCase the source flow uses distinctUntilChanged, so only changed
     * values arrive here.
     */
    override suspend fun emit(value: Boolean) = onActivationChanged(value)

    private suspend fun onActivationChanged(value: Boolean) {
        val logger = InitAnalyticsManagerUseCase.getLogger()
        logger.info("Activate Analytics: $value")
        analyticsManager.setActive(value)
    }
}
