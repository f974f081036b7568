package via.rider.infra.model

import via.rider.infra.utils.ConnectivityUtils
import via.rider.infra.utils.CurrentApplication

/**
 * Where a request was sent from, and whether the device had connectivity at that moment; attached to
 * requests so that their failures can be traced.
 */
data class RequestFailureInvestigation(
    private val origin: Class<*>,
    val originMethod: String,
) {
    private val connected: Boolean = ConnectivityUtils.isConnected(CurrentApplication.get())

    fun getOriginClass(): String = origin.simpleName

    fun hasConnectivity(): Boolean = connected

    fun getAnalyticsParams(): Map<String, String> = mapOf(
        "place_in_code" to "${origin.simpleName}.$originMethod",
        "has_connectivity" to connected.toString(),
    )
}
