/*
 * Decides whether the app must, should or need not be updated, by comparing the running app
 * version with the required and recommended versions from the reader config. The entry method
 * returns no update early when the current version string can't be parsed or the feature toggle is
 * off. Otherwise it parses both configured versions, reads the recommended version already stored
 * as shown, and hands all four to the private resolver. The resolver checks the required version
 * first, so a required update always wins over a recommended one. This class only reads the stored
 * shown version and never writes it.
 */
package via.rider.features.force_update.use_case

import via.rider.features.flexity_reader.data.network.model.FlexityReaderConfig
import via.rider.features.flexity_reader.data.network.model.GrowthBookFeatureToggles
import via.rider.features.flexity_reader.domain.ReadFeatureToggleUseCase
import via.rider.features.force_update.model.ForceUpdateNotRequired
import via.rider.features.force_update.model.ForceUpdateState
import via.rider.features.force_update.model.RecommendedForceUpdate
import via.rider.features.force_update.model.RequiredForceUpdate
import via.rider.features.force_update.repository.ForceUpdateLocalRepository
import via.rider.infra.logging.ViaLogger
import via.rider.util.app_version.AppVersion

class ForceUpdateStateUseCase(
    private val forceUpdateLocalRepository: ForceUpdateLocalRepository,
    private val currentAppVersionString: String,
    private val readFeatureToggleUseCase: ReadFeatureToggleUseCase,
) {
    fun evaluateForceUpdate(config: FlexityReaderConfig?): ForceUpdateState {
        // The injected string is parsed on each call, and an unparsable string turns off every
        // update prompt rather than failing.
        val currentAppVersion = AppVersion.parseOrNull(currentAppVersionString) ?: return ForceUpdateNotRequired
        val isForceUpdateEnabled =
            readFeatureToggleUseCase.execute {
                readForceUpdateToggle(this)
            }

        if (!isForceUpdateEnabled) return ForceUpdateNotRequired
        // A missing config, settings object or version string reaches parseOrNull as null, and the
        // resolver treats a null version as no requirement.
        val requiredVersion = AppVersion.parseOrNull(config?.flexityReaderSettings?.requiredAppVersion)
        val recommendedVersion = AppVersion.parseOrNull(config?.flexityReaderSettings?.recommendedAppVersion)

        val recommendedUpdateAlreadyShown = forceUpdateLocalRepository.getShownRecommendedVersion()

        val state = resolveUpdateState(requiredVersion, recommendedVersion, recommendedUpdateAlreadyShown, currentAppVersion)

        logger.debug("Force update state is: $state")
        return state
    }

    private fun resolveUpdateState(
        requiredVersion: AppVersion?,
        recommendedVersion: AppVersion?,
        recommendedUpdateAlreadyShown: AppVersion?,
        currentAppVersion: AppVersion,
    ): ForceUpdateState {
        // This is an equality check, so a stored version equal to the configured recommendation
        // suppresses the prompt. Example: current 5.2, recommended 5.3 and stored 5.3 gives
        // ForceUpdateNotRequired, while stored 5.1 gives RecommendedForceUpdate(5.3).
        val shouldShowRecommendedUpdate = recommendedUpdateAlreadyShown != recommendedVersion

        // The comparison is strictly greater, so running exactly the required version needs no
        // update.
        return if (requiredVersion != null && requiredVersion > currentAppVersion) {
            RequiredForceUpdate(requiredVersion).also {
                logger.debug("Force update is required")
            }
        } else if (recommendedVersion != null && recommendedVersion > currentAppVersion && shouldShowRecommendedUpdate) {
            RecommendedForceUpdate(recommendedVersion).also {
                logger.debug("Force update is recommended")
            }
        } else {
            ForceUpdateNotRequired.also {
                logger.debug("No force update")
            }
        }
    }

    companion object {
        private fun readForceUpdateToggle(feature: GrowthBookFeatureToggles): Boolean? = feature.isForceUpdateEnabled

        private val logger = ViaLogger.getLogger(ForceUpdateStateUseCase::class.java)
    }
}
