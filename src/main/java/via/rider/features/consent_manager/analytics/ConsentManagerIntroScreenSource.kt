package via.rider.features.consent_manager.analytics

/** Where the consent intro is shown, as its analytics events report it. */
enum class ConsentManagerIntroScreenSource {
    popup,
    signup,
}
