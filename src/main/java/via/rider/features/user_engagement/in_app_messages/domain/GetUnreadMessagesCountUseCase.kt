/*
 * Turns Braze content card update events into a flow of the unviewed card count. Each collector
 * subscribes, asks the SDK for a refresh from its cache, and unsubscribes when collection stops.
 * Repeated counts are dropped.
 */
package via.rider.features.user_engagement.in_app_messages.domain

import dagger.hilt.android.qualifiers.ApplicationContext
import android.content.Context
import com.braze.Braze
import com.braze.events.ContentCardsUpdatedEvent
import com.braze.events.IEventSubscriber
import javax.inject.Inject
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/** The number of unread inbox messages (the rider's unviewed content cards), kept up to date. */
class GetUnreadMessagesCountUseCase @Inject constructor(@ApplicationContext private val context: Context) {
    fun observeUnreadMessagesCount(): Flow<Int> = callbackFlow {
        val braze = Braze.getInstance(context)
        // trySend never suspends inside the SDK callback, and its result is ignored.
        val subscriber = IEventSubscriber<ContentCardsUpdatedEvent> { trySend(it.unviewedCardCount) }
        braze.subscribeToContentCardsUpdates(subscriber)
        // The subscription is made first, so the update event from this cache refresh reaches the
        // subscriber.
        braze.requestContentCardsRefreshFromCache()
        // Runs when the collector is cancelled, so no subscriber outlives its flow.
        awaitClose { braze.removeSingleSubscription(subscriber, ContentCardsUpdatedEvent::class.java) }
    }.distinctUntilChanged()
}
