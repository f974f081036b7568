/*
 * A second name for TicketsOutputInterface, the type that RemoteMethodContract implements.
 */
package via.rider.activities.tickets.flutterinterface.contract

typealias RemoteContract = TicketsOutputInterface
