package via.rider.features.consent_manager.analytics

/** The buttons of the consent intro, as its analytics events report them. */
enum class ConsentManagerIntroScreenClickActionType {
    allow,
    deny,
    adjust,
    back,
}
