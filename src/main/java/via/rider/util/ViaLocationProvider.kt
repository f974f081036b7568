/*
 * Supplies the device location from the Play Services fused client or from a mock source, and
 * publishes each result. Every fetch through getCurrentLocation ends in updateLocation, which
 * writes the same value into a StateFlow and into the inherited lastLocation. After any fetch,
 * getLocation, getLocationFlow and lastLocation therefore agree. The flow starts with
 * getLastLocation2() taken at construction. requestCurrentLocation wraps the suspend call for
 * callback-style callers: it fetches on the IO dispatcher and calls back on the main thread.
 */
package via.rider.util

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.tasks.await
import via.rider.infra.utils.LocationUtils

class ViaLocationProvider(private val context: Context) : LocationHelper() {
    /**
     * getClient runs only on first access, not when the provider is constructed.
     */
    private val fusedLocationClient: FusedLocationProviderClient by lazy { getClient(context) }
    /**
     * The initial value is taken once, at construction, and stays until the first
     * getCurrentLocation call replaces it.
     */
    private val locationState = MutableStateFlow(getLastLocation2())
    private val locationFlow = locationState.asStateFlow()

    enum class LocationProviderRequestPriority {
        PRIORITY_HIGH_ACCURACY,
        PRIORITY_BALANCED_POWER_ACCURACY,
        PRIORITY_LOW_POWER,
        PRIORITY_NO_POWER
    }

    fun getFusedClient() = fusedLocationClient

    /**
     * Permission is checked before the location services setting; either failure logs the cached
     * lastLocation and returns false.
     */
    private fun hasLocationAccess(): Boolean {
        if (!PermissionUtil.hasPermission(context, ViaPermission.Location)) {
            LOG.debug("FusedLocationProviderClient.getLastLocation() no permissions, location: $lastLocation")
            return false
        }
        if (!LocationUtils.isLocationServicesEnabled(context)) {
            LOG.debug("FusedLocationProviderClient.getLastLocation() GPS is not enabled, location: $lastLocation")
            return false
        }

        return true
    }

    // Maps the request priority to the Play Services priority code.
    private fun toPriorityCode(priority: LocationProviderRequestPriority): Int {
        return when (priority) {
            LocationProviderRequestPriority.PRIORITY_HIGH_ACCURACY -> Priority.PRIORITY_HIGH_ACCURACY
            LocationProviderRequestPriority.PRIORITY_BALANCED_POWER_ACCURACY -> Priority.PRIORITY_BALANCED_POWER_ACCURACY
            LocationProviderRequestPriority.PRIORITY_LOW_POWER -> Priority.PRIORITY_LOW_POWER
            LocationProviderRequestPriority.PRIORITY_NO_POWER -> Priority.PRIORITY_PASSIVE
        }
    }

    /**
     * Returns its argument unchanged so callers can return it directly; a null argument clears
     * both the flow and lastLocation.
     */
    private fun updateLocation(location: Location?) = location.also {
        locationState.value = it
        lastLocation = it
    }

    @SuppressLint("MissingPermission")
    suspend fun getCurrentLocation(
        locationProviderRequestPriority: LocationProviderRequestPriority =
            LocationProviderRequestPriority.PRIORITY_BALANCED_POWER_ACCURACY
    ): Location? {
        // Without access the published location is cleared to null rather than kept at its
        // previous value.
        if (!hasLocationAccess()) {
            LOG.debug("FusedLocationProviderClient.getCurrentLocation() location permission not granted")
            return updateLocation(null)
        }
        // A mock location takes priority over the fused client. It is copied with the Location
        // copy constructor, so later edits to the mock do not change the published value.
        if (MockLocationHolder.isMockEnabled()) {
            LOG.debug("FusedLocationProviderClient.getLastLocation() use mock location: $lastLocation")
            return updateLocation(Location(MockLocationHolder.mockLocation))
        }

        // await suspends until the task completes; any exception, including a cancelled task,
        // becomes null and so clears the published location.
        val location = try {
            getFusedClient().getCurrentLocation(
                toPriorityCode(locationProviderRequestPriority),
                CancellationTokenSource().token
            ).await()
        } catch (ex: Exception) {
            LOG.warning("FusedLocationProviderClient.getLastLocation() error: $ex")
            null
        }

        return updateLocation(location)
    }

    /**
     * Collectors receive the current value at once and then each later change; setting a value
     * equal to the current one emits nothing new.
     */
    fun getLocationFlow() = locationFlow

    /** The last known location, or null when none is known. */
    fun getLocation(): Location? = locationState.value

    @SuppressLint("MissingPermission")
    fun requestCurrentLocation(
        locationProviderRequestPriority: LocationProviderRequestPriority,
        coroutineScope: CoroutineScope,
        callback: AndroidLocationConsumer
    ) {
        // If coroutineScope is cancelled before the fetch finishes, withContext throws and the
        // callback is never called.
        coroutineScope.launch {
            val result = withContext(Dispatchers.IO) {
                getCurrentLocation(locationProviderRequestPriority)
            }
            withContext(Dispatchers.Main) {
                callback.accept(result)
            }
        }
    }
}
