package via.rider.features.cancellation

import android.content.Context
import via.rider.frontend.entity.rider.configurations.FlexityConfiguration
import via.rider.repository.LocalRiderConfigurationRepository
import via.rider.util.TextFormatUtils

/**
 * Provides cancellation reasons sourced from server configuration, filtered by [CancelReasonType].
 *
 * Reads the per-sub-service [FlexityConfiguration] map, falling back to the "default" entry.
 *
 * @return active matching items. Returns empty list when:
 *   - [LocalRiderConfigurationRepository.getFlexityConfigurationsPerSubService] returns null
 *   - the resolved config has [FlexityConfiguration.enableRideCancellationReasons] = false
 *   - no items match the display-state filter
 */
class CancellationReasonProvider(private val repository: LocalRiderConfigurationRepository) {

    fun getCancellationReasons(
        context: Context,
        subServiceKey: String,
        type: CancelReasonType,
    ): List<CancellationReasonModel> {
        val flexityConfigurationsPerSubService = repository.getFlexityConfigurationsPerSubService()
        // Reasons marked AlwaysDisplay are accepted by the filter below for either type.
        val requiredDisplayState = when (type) {
            CancelReasonType.FutureRide -> CancellationReason.DisplayState.OnlyBeforeRideIsLive
            CancelReasonType.LiveRide -> CancellationReason.DisplayState.OnlyOnceRideIsLive
        }
        // An entry for the sub-service wins. "default" is used only when that key is absent.
        val config = flexityConfigurationsPerSubService?.let {
            it[subServiceKey] ?: it["default"]
        }
        // If neither key resolves, takeIf passes but config is null, so the result is still empty.
        // A disabled flag also yields an empty list.
        return flexityConfigurationsPerSubService
            ?.takeIf { config == null || config.enableRideCancellationReasons }
            ?.let {
                config
                    ?.availableRideCancellationReasons
                    ?.filter { reason ->
                        reason.displayState == requiredDisplayState.serverName ||
                            reason.displayState == CancellationReason.DisplayState.AlwaysDisplay.serverName
                    }
                    ?.filter { reason -> reason.isActive }
            }
            ?.map { reason ->
                CancellationReasonModel(
                    id = reason.key,
                    title = context.resolveTitle(reason.key, reason.name),
                )
            }
            .orEmpty()
    }

    /**
     * Resolves the display title for a cancellation reason key, falling back to
     * [fallbackTitle] when no string is found for the key.
     */
    private fun Context.resolveTitle(key: String, fallbackTitle: String): String {
        // A string resource named after the key takes priority over the server-provided name.
        return TextFormatUtils.resolveStringResourceFromName(this, key) ?: fallbackTitle
    }

    companion object
}
