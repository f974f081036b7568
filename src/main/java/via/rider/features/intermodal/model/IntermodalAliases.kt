/*
 * Declares alternative names for existing leg types; each alias is the same type, so values pass
 * between the names without conversion.
 */
package via.rider.features.intermodal.model

import via.rider.features.trip_details.model.TripRoutePublicTransportLegUIModel

typealias LegPreview = via.rider.frontend.entity.ride.recurring.LegPreview
typealias IntermodalLegItem = IntermodalLeg
typealias IntermodalLegUIModel = BaseIntermodalLeg
typealias PublicTransportLeg = TripRoutePublicTransportLegUIModel
