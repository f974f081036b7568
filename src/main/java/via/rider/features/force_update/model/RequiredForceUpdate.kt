/*
 * Update state that carries the version the app must be updated to.
 */
package via.rider.features.force_update.model

import via.rider.util.app_version.AppVersion

data class RequiredForceUpdate(val requiredVersion: AppVersion) : ForceUpdateState()
