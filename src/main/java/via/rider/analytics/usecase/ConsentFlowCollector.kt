/*
 * Passes each consent value from a flow to AnalyticsManager.setEnabled, logging it first through
 * the shared analytics logger.
 */
package via.rider.analytics.usecase

import kotlinx.coroutines.flow.FlowCollector

import via.analytics.tracker.base.AnalyticsManager

internal class ConsentFlowCollector(
    private val analyticsManager: AnalyticsManager,
) : FlowCollector<Boolean> {

    /**
     * In InitAnalyticsManagerUseCase the source flow emits true when any rider consent type is
     * configured, with repeats removed.
     */
    override suspend fun emit(value: Boolean) = onConsentChanged(value)

    private suspend fun onConsentChanged(value: Boolean) {
        val logger = InitAnalyticsManagerUseCase.getLogger()
        logger.info("Activate Analytics Consent: $value")
        analyticsManager.setEnabled(value)
    }
}
