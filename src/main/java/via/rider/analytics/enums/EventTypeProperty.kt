package via.rider.analytics.enums

/**
 * Two event kinds whose constant names are lower case, click and impression.
 */
enum class EventTypeProperty {
    click,
    impression,
}
