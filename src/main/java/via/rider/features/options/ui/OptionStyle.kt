package via.rider.features.options.ui

enum class OptionStyle {
    DEFAULT,
    IMPORTANT
}
