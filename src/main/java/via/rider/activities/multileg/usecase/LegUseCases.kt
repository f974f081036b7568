package via.rider.activities.multileg.usecase

import javax.inject.Inject
import via.rider.activities.multileg.isViaLeg
import via.rider.activities.multileg.isWalkingLeg
import via.rider.features.intermodal.model.BaseIntermodalLeg
import via.rider.frontend.entity.ride.RideStatus

private fun BaseIntermodalLeg.isVia() = multiLegType?.isViaLeg() == true
private fun BaseIntermodalLeg.isTransit() = multiLegType?.isPublicTransit == true
private fun BaseIntermodalLeg.isWalking() = multiLegType?.isWalkingLeg() == true
private fun List<BaseIntermodalLeg>?.firstRideLeg() = this?.firstOrNull { !it.isWalking() }

/** A journey is intermodal when it has both a leg with the service and a public transport leg. */
class IsInterModalUseCase @Inject constructor() {
    fun isInterModal(legs: List<BaseIntermodalLeg>?): Boolean =
        legs != null && legs.any { it.isVia() } && legs.any { it.isTransit() }

    fun execute(legs: List<BaseIntermodalLeg>?): Boolean = isInterModal(legs)

    operator fun invoke(legs: List<BaseIntermodalLeg>?): Boolean = isInterModal(legs)
}

/** The journey starts (after any walk) with its ride with the service. */
class IsViaFirstLegUseCase @Inject constructor() {
    fun isFirstLeg(legs: List<BaseIntermodalLeg>?): Boolean = legs.firstRideLeg()?.isVia() == true

    operator fun invoke(legs: List<BaseIntermodalLeg>?): Boolean = isFirstLeg(legs)
}

/** The journey starts with its ride with the service and that ride is finished. */
class IsViaFirstLegFinishedUseCase @Inject constructor() {
    fun isFirstLegFinished(legs: List<BaseIntermodalLeg>?): Boolean =
        legs.firstRideLeg()?.let { it.isVia() && it.legStatus == RideStatus.FINISHED } == true

    operator fun invoke(legs: List<BaseIntermodalLeg>?): Boolean = isFirstLegFinished(legs)
}

/** The last ride with the service of the journey is finished. */
class IsViaLastLegFinishedUseCase @Inject constructor() {
    fun isLastLegFinished(legs: List<BaseIntermodalLeg>?): Boolean =
        legs?.lastOrNull { it.isVia() }?.legStatus == RideStatus.FINISHED

    operator fun invoke(legs: List<BaseIntermodalLeg>?): Boolean = isLastLegFinished(legs)
}

/** Every ride with the service of the journey is finished (a journey without one is not). */
class IsViaLegsCompletedUseCase @Inject constructor() {
    fun isLegsCompleted(legs: List<BaseIntermodalLeg>?): Boolean {
        val viaLegs = legs?.filter { it.isVia() }.orEmpty()
        return viaLegs.isNotEmpty() && viaLegs.all { it.legStatus == RideStatus.FINISHED }
    }

    operator fun invoke(legs: List<BaseIntermodalLeg>?): Boolean = isLegsCompleted(legs)
}

/** The journey ends (before any closing walk) on public transport. */
class IsPublicTransportLastLegUseCase @Inject constructor() {
    operator fun invoke(legs: List<BaseIntermodalLeg>?): Boolean =
        legs?.lastOrNull { !it.isWalking() }?.isTransit() == true
}
