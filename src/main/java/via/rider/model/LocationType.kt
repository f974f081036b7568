package via.rider.model

/** How a location was chosen; the same kinds as [LocationSource]. */
typealias LocationType = LocationSource
