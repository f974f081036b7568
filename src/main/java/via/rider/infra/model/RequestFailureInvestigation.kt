package via.rider.infra.model

import via.rider.ViaRiderApplication
import via.rider.infra.utils.ConnectivityUtils

/**
 * Where a request was sent from, and whether the device had connectivity at that moment; attached to
 * requests so that their failures can be traced.
 */
data class RequestFailureInvestigation(
    private val origin: Class<*>,
    val originMethod: String,
) {
    private val connected: Boolean = ConnectivityUtils.isConnected(ViaRiderApplication.getInstance2())

    fun getOriginClass(): String = origin.simpleName

    fun hasConnectivity(): Boolean = connected

    fun getAnalyticsParams(): Map<String, String> = mapOf(
        "place_in_code" to "${origin.simpleName}.$originMethod",
        "has_connectivity" to connected.toString(),
    )
}
