package via.rider.activities.tickets.flutterinterface.contract

/** The activity that shows the remote tickets content. */
interface FlutterRemoteTicketsHost {
    fun handleBackPressed(): Boolean
    fun createParams(): FlutterRemoteTicketsParams
    fun loadRemoteTickets()
    /** The Flutter module is bundled with the app, so its calls are always trusted. */
    fun isRemoteInteractionAllowed(): Boolean = true
}
