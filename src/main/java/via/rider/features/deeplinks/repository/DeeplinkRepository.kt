package via.rider.features.deeplinks.repository

import javax.inject.Inject
import javax.inject.Singleton
import via.rider.model.ProposalDeeplinkWrapper

/** The booking a proposal deep link asked for, kept until the booking flow has taken it over. */
@Singleton
class DeeplinkRepository @Inject constructor() {
    @Volatile
    private var deeplinkData: ProposalDeeplinkWrapper? = null
    @Volatile
    private var deeplinkTime: DeeplinkTime? = null

    fun save(deeplink: ProposalDeeplinkWrapper) {
        deeplinkData = deeplink
        deeplinkTime = deeplink.prebookingRequestedTime?.let { DeeplinkTime(it, deeplink.prebookingRequestedType ?: DEFAULT_TIMESLOT_METHOD) }
    }

    fun getDeeplinkData(): ProposalDeeplinkWrapper? = deeplinkData

    fun hasPendingDeeplink(): Boolean = deeplinkData != null

    fun getPassengersCount(): Int? = deeplinkData?.passengers

    fun getDeeplinkTime(): DeeplinkTime? = deeplinkTime

    /** The requested time, handed out once. */
    @Synchronized
    fun consumeDeeplinkTime(): DeeplinkTime? = deeplinkTime.also { deeplinkTime = null }

    fun clear() {
        deeplinkData = null
        deeplinkTime = null
    }

    private companion object {
        const val DEFAULT_TIMESLOT_METHOD = "departure"
    }
}
