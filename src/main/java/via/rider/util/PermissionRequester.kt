/*
 * Asks the OS for app permissions on behalf of a RiderActivity and reports the outcome as
 * ViaPermission sets. requestPermissions stores the caller's callbacks, reports already-held
 * permissions at once, then launches the OS request for the rest. The launcher's result comes back
 * through onPermissionResult, which splits it into granted and refused sets. The callbacks live in
 * shared fields, so each request replaces the previous one's.
 */
package via.rider.util

import androidx.activity.result.contract.ActivityResultContracts

import via.rider.activities.RiderActivity
import via.rider.infra.logging.ViaLogger

class PermissionRequester(private val activity: RiderActivity) {
    /**
     * Registered while the requester is constructed. The Activity Result API requires registration
     * before the activity is started, so the requester must be created early in the activity's
     * lifecycle.
     */
    private val permissionLauncher = activity.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
        ::onPermissionResult,
    )

    companion object {
        private val logger = ViaLogger.getLogger(javaClass)
    }

    private var onGranted: (Set<ViaPermission>) -> Unit = ::ignoreGranted
    private var onNotGranted: (Set<ViaPermission>) -> Unit = ::ignoreNotGranted

    private fun ignoreGranted(permissions: Set<ViaPermission>) {
        // ignore
    }

    private fun ignoreNotGranted(permissions: Set<ViaPermission>) {
        // ignore
    }

    private fun notifyGranted(grantedPermissions: Set<ViaPermission>) {
        if (grantedPermissions.isNotEmpty()) {
            logger.debug("permissions granted $grantedPermissions")
            onGranted(grantedPermissions)
        }
    }

    private fun notifyNotGranted(nonGrantedPermissions: Set<ViaPermission>) {
        if (nonGrantedPermissions.isNotEmpty()) {
            logger.debug("permissions not granted $nonGrantedPermissions")
            onNotGranted(nonGrantedPermissions)
        }
    }

    /**
     * Keys are OS permission strings; toPermissions maps each to a ViaPermission and drops unknown
     * ones. A ViaPermission made of several OS permissions can appear in both sets when only some
     * of them were granted.
     */
    private fun onPermissionResult(result: Map<String, Boolean>) {
        logger.debug("permission result received")
        notifyGranted(
            toPermissions(
                result.filter { it.value }.keys
            )
        )
        notifyNotGranted(
            toPermissions(
                result.filter { !it.value }.keys
            )
        )
    }

    /**
     * @param onPermissionGranted called with the permissions that were already granted and with
     * those granted in the OS permission request.
     *
     * @param onPermissionNotGranted called with the permissions that were not granted in the OS
     * permission request.
     */
    fun requestPermissions(
        permissions: Array<ViaPermission>,
        onPermissionGranted: (Set<ViaPermission>) -> Unit,
        onPermissionNotGranted: (Set<ViaPermission>) -> Unit,
    ) {
        logger.debug("requesting permission $permissions")
        onGranted = onPermissionGranted
        onNotGranted = onPermissionNotGranted
        // Example: for [A, B] with A already held, onGranted receives {A} here, and only B's OS
        // permissions go to the launcher.
        val permissionsToNotifyAboutImmediately = buildList {
            permissions.forEach {
                if (activity.hasPermission(it)) {
                    add(it)
                }
            }
        }.toSet()
        notifyGranted(permissionsToNotifyAboutImmediately)

        val permissionsToRequestFromOs = permissions.toSet() - permissionsToNotifyAboutImmediately
        if (permissionsToRequestFromOs.isNotEmpty()) {
            val appPermissions = buildList {
                permissionsToRequestFromOs.forEach {
                    addAll(it.appPermissions)
                }
            }
            logger.debug("requesting os for permissions $appPermissions")
            permissionLauncher.launch(appPermissions.toTypedArray())
        }
    }
}
