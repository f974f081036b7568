package via.rider.features.tutorial.model

/** The tutorials of the app, each shown once. */
enum class TutorialId {
    HomeSearchScreenTutorial,
}
