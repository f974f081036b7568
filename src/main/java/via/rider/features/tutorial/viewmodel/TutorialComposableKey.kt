package via.rider.features.tutorial.viewmodel

/** The parts of a screen a tutorial can highlight. */
enum class TutorialComposableKey {
    ORIGIN_DESTINATION_COMPONENT,
    PASSENGER_CHIP,
    SCHEDULE_CHIP,
}
