package via.rider.features.intermodal.model

import via.rider.activities.multileg.isPublicTransportLeg
import via.rider.activities.multileg.isViaLeg
import via.rider.activities.multileg.isWalkingLeg
import via.rider.features.trip_details.model.TripDetailsRideType

/**
 * The mode of a stretch of a journey, as analytics reports it.
 */
enum class IntermodalMode(val analyticsValue: String) {
    NONE("none"),
    VIA("via"),
    PUBLIC_TRANSPORT("public_transport"),
    INTERMODAL("intermodal");
}

/**
 * Reduces journey legs to their modes. Walking legs and legs of unknown type carry no mode and are
 * left out; consecutive legs of one mode form one stretch.
 */
object IntermodalLegMapper {
    private fun modeOf(leg: BaseIntermodalLeg): IntermodalMode? {
        val type = leg.multiLegType ?: return null
        return when {
            type.isViaLeg() -> IntermodalMode.VIA
            type.isPublicTransportLeg() -> IntermodalMode.PUBLIC_TRANSPORT
            else -> null
        }
    }

    /** Consecutive legs of one mode, in journey order; walking legs neither count nor split. */
    @JvmStatic
    fun splitLegs(legs: List<BaseIntermodalLeg>): List<List<BaseIntermodalLeg>> {
        val groups = mutableListOf<MutableList<BaseIntermodalLeg>>()
        var lastMode: IntermodalMode? = null
        legs.forEach { leg ->
            val mode = modeOf(leg) ?: return@forEach
            if (mode != lastMode || groups.isEmpty()) groups += mutableListOf(leg) else groups.last() += leg
            lastMode = mode
        }
        return groups
    }

    /** The public transport legs. */
    @JvmStatic
    fun filterLegs(legs: List<BaseIntermodalLeg>): List<BaseIntermodalLeg> =
        legs.filter { modeOf(it) == IntermodalMode.PUBLIC_TRANSPORT }

    /** One mode per stretch of the journey. */
    @JvmStatic
    fun mapLegs(legs: List<BaseIntermodalLeg>): List<IntermodalMode> =
        splitLegs(legs).mapNotNull { it.firstOrNull()?.let(::modeOf) }

    /** One mode per leg that has one, or null when no leg has a mode. */
    @JvmStatic
    fun mapLegsOrNull(legs: List<BaseIntermodalLeg>): List<IntermodalMode>? =
        legs.mapNotNull(::modeOf).takeIf { it.isNotEmpty() }

    /** The modes the journey shows: the service only, public transport only, both, or none. */
    @JvmStatic
    fun fromLegs(legs: List<BaseIntermodalLeg>): IntermodalMode {
        val modes = legs.mapNotNull(::modeOf).toSet()
        return when {
            modes.isEmpty() -> IntermodalMode.NONE
            modes.size > 1 -> IntermodalMode.INTERMODAL
            else -> modes.first()
        }
    }

    /** The mode of the first stretch, where the rider is picked up. */
    @JvmStatic
    fun map(legs: List<BaseIntermodalLeg>): IntermodalMode = mapLegs(legs).firstOrNull() ?: IntermodalMode.NONE

    /**
     * A journey with public transport is intermodal; with more than one stretch with the service around it, it
     * is a three-legs intermodal journey. Everything else is micro transit.
     */
    @JvmStatic
    fun toRideType(legs: List<BaseIntermodalLeg>): TripDetailsRideType {
        val modes = mapLegs(legs)
        return when {
            IntermodalMode.PUBLIC_TRANSPORT !in modes -> TripDetailsRideType.MicroTransit
            modes.count { it == IntermodalMode.VIA } > 1 -> TripDetailsRideType.ThirdLegsIntermodal
            else -> TripDetailsRideType.Intermodal
        }
    }

    /** The service's legs of a proposal's preview. */
    @JvmStatic
    fun fromLegsPreview(legs: List<LegPreview>): List<LegPreview> = legs.filter { it.isViaType() }

    /** The legs of a preview that carry a mode, or null when none does. */
    @JvmStatic
    fun fromLegsPreviewOrNull(legs: List<LegPreview>): List<LegPreview>? =
        legs.filter { modeOf(it) != null }.takeIf { it.isNotEmpty() }
}

fun resolveTripDetailsRideType(legs: List<IntermodalLegUIModel>): TripDetailsRideType = IntermodalLegMapper.toRideType(legs)

/** Walking legs and legs without a type are not shown on their own in a proposal preview. */
fun LegPreview.isSkippedInPreview(): Boolean = !isValid || multiLegType?.isWalkingLeg() == true

/** A leg with the service: the one the rider books with this app. */
fun LegPreview.isQualifyingLeg(): Boolean = multiLegType?.isViaLeg() == true

fun LegPreview.isTransitLeg(): Boolean = multiLegType?.isPublicTransportLeg() == true
