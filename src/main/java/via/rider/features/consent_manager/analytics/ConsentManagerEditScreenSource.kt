package via.rider.features.consent_manager.analytics

/** Where the consent editor was opened from, as its analytics events report it. */
enum class ConsentManagerEditScreenSource {
    popup,
    signup,
}
