package via.rider.features.intermodal.model

/**
 * A leg preview that knows only its mode.
 */
interface MultiLegTypeProvider : BaseIntermodalLeg
