/*
 * Update state that carries the version the rider is advised to install.
 */
package via.rider.features.force_update.model

import via.rider.util.app_version.AppVersion

data class RecommendedForceUpdate(val recommendedVersion: AppVersion) : ForceUpdateState()
