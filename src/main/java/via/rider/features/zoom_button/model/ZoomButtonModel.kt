package via.rider.features.zoom_button.model

/** The map's zoom button: hidden, or shown for what it zooms on. */
sealed class ZoomButtonModel
