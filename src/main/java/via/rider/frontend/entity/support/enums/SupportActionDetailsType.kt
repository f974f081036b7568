package via.rider.frontend.entity.support.enums

/** How the action button of a support action's details runs the action. */
enum class SupportActionDetailsType {
    /** Phones the driver. */
    ActionDetailsCall,

    /** Writes to the support email. */
    ActionDetailsEmail,

    /** Asks the server to execute the action. */
    ActionDetailsServer,

    /** Opens a support web page. */
    ActionDetailsWeb,
}
