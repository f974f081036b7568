package via.rider.features.intermodal.model

/**
 * A leg of a booked or proposed trip (the service's own, public transport or a leg from the legs API).
 */
interface IntermodalLeg : BaseIntermodalLeg
