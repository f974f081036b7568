package via.rider.features.consent_manager.analytics

/** The buttons of the consent editor, as its analytics events report them. */
enum class ConsentManagerEditScreenClickAction {
    back,
    save,
}
