package via.rider.features.common.ui

/** How a section badge or disclaimer banner is laid out: full width, or wrapped to its text. */
sealed class SectionBadgeStyle {
    data object Default : SectionBadgeStyle()
    data object Disclaimer : SectionBadgeStyle()
}
