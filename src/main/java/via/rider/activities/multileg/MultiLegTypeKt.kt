/*
 * Extension predicates that classify a MultiLegType by comparing its type value with the type
 * values of named constants.
 */
package via.rider.activities.multileg

/**
 * Any instance whose type equals one of these nine constants' type counts as public transport.
 */
fun MultiLegType.isPublicTransportLeg(): Boolean = when (type) {
    MultiLegType.BUS.type,
    MultiLegType.TRAIN.type,
    MultiLegType.RAILWAY.type,
    MultiLegType.INTER_REGIONAL_RAIL_SERVICE.type,
    MultiLegType.COMMUTER_TRAIN.type,
    MultiLegType.HIGH_SPEED_TRAIN.type,
    MultiLegType.LONG_DISTANCE_TRAIN.type,
    MultiLegType.TRAM.type,
    MultiLegType.SUBWAY.type -> true

    else -> false
}

/**
 * VIA and THIRD_PARTY legs both count as Via legs.
 */
fun MultiLegType.isViaLeg(): Boolean {
    return when (type) {
        MultiLegType.VIA.type,
        MultiLegType.THIRD_PARTY.type -> true
        else -> false
    }
}


fun MultiLegType.isWalkingLeg(): Boolean {
    return when (type) {
        MultiLegType.WALKING.type -> true
        else -> false
    }
}
