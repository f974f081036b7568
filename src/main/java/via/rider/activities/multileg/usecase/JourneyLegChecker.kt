/*
 * Decides from a list of legs whether a journey counts as multi-Via or as intermodal; a null list
 * gives false in both checks.
 */
package via.rider.activities.multileg.usecase

import javax.inject.Inject
import via.rider.features.intermodal.model.BaseIntermodalLeg
import via.rider.features.intermodal.model.IntermodalLegMapper
import via.rider.features.upcomingrides.data.network.model.JourneyLeg
import via.rider.features.upcomingrides.data.network.model.UpcomingRideLegType

class JourneyLegChecker @Inject constructor() {

    private fun hasMultipleIntermodalLegs(legs: List<BaseIntermodalLeg>): Boolean {
        val counts = IntermodalLegMapper.splitLegs(legs)
        // Needs more than one entry from splitLegs and a non-empty filterLegs result;
        // IntermodalLegMapper decides what those two return.
        return counts.size > 1 && !IntermodalLegMapper.filterLegs(legs).isEmpty()
    }

    /**
     * True when the journey has more than one Via leg and at least one leg
     * whose type is accepted by [UpcomingRideLegType.isTransit].
     */
    fun isMultiViaJourney(legs: List<JourneyLeg>?): Boolean {
        val viaCount = legs?.count { it.upcomingRideLegType == UpcomingRideLegType.Via.type } ?: 0
        // Zero or one Via leg ends the check early, so a single Via leg alongside transit legs
        // still gives false.
        if (viaCount <= 1) return false
        return legs?.any { UpcomingRideLegType.isTransitType(it.upcomingRideLegType) } ?: false
    }

    fun isIntermodalJourney(legs: List<BaseIntermodalLeg>?): Boolean =
        legs?.let { hasMultipleIntermodalLegs(it) } ?: false
}
