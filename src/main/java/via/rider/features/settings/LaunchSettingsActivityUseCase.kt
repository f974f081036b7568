package via.rider.features.settings

import javax.inject.Inject

/** Opens the settings screen. The get-started screen is handed one; this tree holds no settings screen to open. */
class LaunchSettingsActivityUseCase @Inject constructor()
