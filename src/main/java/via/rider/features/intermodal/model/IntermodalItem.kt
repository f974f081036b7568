package via.rider.features.intermodal.model

/**
 * A leg read from the multi-leg API.
 */
interface IntermodalItem : BaseIntermodalLeg
