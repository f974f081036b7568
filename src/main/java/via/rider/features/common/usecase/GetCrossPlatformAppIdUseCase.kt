package via.rider.features.common.usecase

import javax.inject.Inject
import via.rider.managers.ConfigManager

class GetCrossPlatformAppIdUseCase @Inject constructor() {
    /** The app id that the app shares across platforms, from the platform configurations; null until they are loaded. */
    operator fun invoke(): String? = ConfigManager.getCrossPlatformAppId2()
}
