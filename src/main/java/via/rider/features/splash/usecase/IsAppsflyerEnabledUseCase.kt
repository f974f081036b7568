package via.rider.features.splash.usecase

import android.content.Intent
import javax.inject.Inject
import via.rider.infra.logging.ViaLogger

/**
 * Handles the extras that automated test runs add to the launch intent. Like the developer settings
 * (DevSettingsRepositoryImpl), a release build honours none of them: they are only logged.
 */
class IsAppsflyerEnabledUseCase @Inject constructor() {
    fun handleIntent(intent: Intent?) {
        val keys = intent?.extras?.keySet().orEmpty()
        if (keys.isNotEmpty()) logger.debug("Launch intent extras left to the release defaults: $keys")
    }

    private companion object {
        val logger: ViaLogger = ViaLogger.getLogger(IsAppsflyerEnabledUseCase::class.java)
    }
}
