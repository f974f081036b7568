package via.rider.activities.tickets.flutterinterface.contract

/** Calls a method on the remote tickets side (the Flutter module or the web page). */
interface FlutterRemoteTicketsParams {
    fun invokeMethod(method: String, argument: Any?)
}
