/*
 * The single hidden state of the zoom button, with no data.
 */
package via.rider.features.zoom_button.model

object HiddenZoomButtonUIModel : ZoomButtonModel()
