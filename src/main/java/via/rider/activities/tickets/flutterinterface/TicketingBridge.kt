/*
 * Contract for a screen that hosts the ticketing bridge: it reports whether it is active, supplies
 * its invoker and tag, and can be released.
 */
package via.rider.activities.tickets.flutterinterface

import via.rider.activities.tickets.flutterinterface.contract.FlutterRemoteTicketsParams
import via.rider.activities.tickets.flutterinterface.contract.RemoteContract
import via.rider.activities.tickets.flutterinterface.contract.RemoteMethodContract

interface TicketingBridge {
    /**
     * Wraps the invoker in a RemoteMethodContract unless an implementer overrides this.
     */
    fun createMethodContract(remoteMethodInvoker: FlutterRemoteTicketsParams): RemoteContract =
        RemoteMethodContract(remoteMethodInvoker)
    fun isActive(): Boolean
    fun getRemoteMethodInvoker(): FlutterRemoteTicketsParams
    fun getTag(): String
    fun release()
}
