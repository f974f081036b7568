package via.rider.features.common.ui

import androidx.annotation.StringRes
import hinwech.neumunster.R
import via.rider.activities.multileg.MultiLegType

/**
 * The spoken form of a leg of this type; its one argument is the leg's line title or its duration.
 */
@get:StringRes
val MultiLegType.contentDescription: Int
    get() = when (this) {
        MultiLegType.VIA, MultiLegType.THIRD_PARTY -> R.string.talkback_leg_ride
        MultiLegType.WALKING -> R.string.talkback_leg_walking
        MultiLegType.BUS -> R.string.talkback_leg_bus
        MultiLegType.TRAM -> R.string.talkback_leg_tram
        MultiLegType.SUBWAY -> R.string.talkback_leg_subway
        MultiLegType.TRAIN, MultiLegType.RAILWAY, MultiLegType.INTER_REGIONAL_RAIL_SERVICE,
        MultiLegType.COMMUTER_TRAIN, MultiLegType.HIGH_SPEED_TRAIN, MultiLegType.LONG_DISTANCE_TRAIN ->
            R.string.talkback_leg_train
        MultiLegType.GENERIC_PUBLIC_TRANSIT_FALLBACK, MultiLegType.ELLIPSIZE -> R.string.talkback_leg_public_transit
    }
