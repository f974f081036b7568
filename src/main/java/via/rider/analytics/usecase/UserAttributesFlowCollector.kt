/*
 * Applies each map of UI test user attributes from a flow to the analytics manager, debug-logging
 * it first.
 */
package via.rider.analytics.usecase

import kotlinx.coroutines.flow.FlowCollector

import via.analytics.tracker.base.AnalyticsManager

internal class UserAttributesFlowCollector(
    private val analyticsManager: AnalyticsManager,
) : FlowCollector<Map<String, String?>> {

    override suspend fun emit(value: Map<String, String?>) = onUserAttributesChanged(value)

    private suspend fun onUserAttributesChanged(map: Map<String, String?>) {
        val logger = InitAnalyticsManagerUseCase.getLogger()
        // The whole map, including entries with null values, goes into the log text.
        logger.debug("Applying UI test analytics user attributes: $map")
        analyticsManager.applyUserAttributes(map)
    }
}
