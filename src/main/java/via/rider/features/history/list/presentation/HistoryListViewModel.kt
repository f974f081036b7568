/*
 * Holds the history list state as LiveData and fills it from RideHistoryDataSource.
 * loadRideHistoryList posts Loaded, fetches up to 30 events after the stored cursor, then posts
 * Ready. That Ready appends the page to aggregatedItems and makes the page's lastEventTs the new
 * currentTs, so each call resumes where the last one stopped. getRideHistoryDetails fetches one
 * event's details, records an analytics event and posts a Ready state carrying the details while
 * the list stays as it is. A failure on either path posts an Error state that keeps the items and
 * cursor.
 */
package via.rider.features.history.list.presentation

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import hinwech.neumunster.R
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.features.history.list.domain.RidePaymentWithDetails
import via.rider.features.history.list.domain.RideHistoryDataSource
import via.rider.features.history.list.domain.RideHistoryPaymentEntity
import via.rider.features.history.list.presentation.RideHistoryListState.RideHistoryListStateError
import via.rider.features.history.list.presentation.RideHistoryListState.RideHistoryListStateLoaded
import via.rider.features.history.list.presentation.RideHistoryListState.RideHistoryListStateReady
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ConnectivityUtils

@HiltViewModel
internal class HistoryListViewModel @Inject constructor(
    private val context: Application,
    private val historyRepository: RideHistoryDataSource,
    private val analyticsTracker: AnalyticsTracker,
) : ViewModel() {

    /**
     * This runs on IO, and a null paymentEvent posts nothing. Any throwable from the fetch yields
     * an Error state with the non-empty retry text, which the activity shows directly.
     */
    fun getRideHistoryDetails(paymentEvent: RideHistoryPaymentEntity?) = viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
        try {
            paymentEvent?.let {
                val rideHistoryDetails = historyRepository.fetchRideHistoryDetailsForPaymentEvent(it).rideHistoryDetails
                // Analytics runs in its own coroutine, so posting the details does not wait for
                // it.
                logHistoryClickEvent(it)
                updateRideDetails(
                    RidePaymentWithDetails(
                        paymentEvent = it,
                        rideHistoryDetails = rideHistoryDetails,
                    ),
                )
            }
        } catch (throwable: Throwable) {
            val errorMessage = context.getString(R.string.history_retry)
            postErrorMessage(errorMessage)
            logger.error("ERROR WHILE HISTORY DETAILS: $throwable")
        }
    }

    private fun logHistoryClickEvent(it: RideHistoryPaymentEntity) = viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
        // eventTs is in seconds: 1.5 becomes 1500 ms, and null falls back to the epoch start. The
        // ride id is empty when the event has no details.
        val payload = AnalyticsEventPayload(it.rideHistoryDetails?.rideId?.toString().orEmpty())
            .added<String>(
                "number_rides",
                // A payment event belongs to at most one ride.
                (if (it.rideHistoryDetails != null) 1 else 0).toString()
            )
            .added<String>(
                "date",
                DateUtils.formatDate(Date(((it.eventTs ?: 0.0) * 1000).toLong()), "yyyy-MM-dd'T'HH:mm:ss")
            )
            .added<String>(
                "city",
                // Payment events carry no city.
                null
            )
            .added<String>(
                "price",
                it.amount.toString()
            )
            .added<String>(
                "payment_method",
                it.paymentMethodName ?: "undetermined"
            )
        // The event is sent from the IO coroutine launched above.
        analyticsTracker.trackEvent(HistoryEventsConstant.SELECT_HISTORY_ITEM_EVENT, payload)
    }

    private fun postErrorMessage(errorMessage: String) {
        // state.value is never null: mutableState starts with a value and only receives non-null
        // posts.
        val aggregatedItems = state.value!!.aggregatedItems
        val currentTs = state.value!!.currentTs
        // Connectivity is sampled now so the activity can pick a fallback message when
        // errorMessage is empty.
        val isConnected = ConnectivityUtils.isConnected(context)
        mutableState.postValue(RideHistoryListStateError(aggregatedItems, currentTs, errorMessage, isConnected))
    }

    /**
     * The parameter shadows the state property, which is why the next line uses this.state.
     */
    private fun updateRideDetails(state: RidePaymentWithDetails?) {
        val currentState = this.state.value
        // Attaching details keeps the current Ready state's items and cursor, with newItems empty.
        if (currentState is RideHistoryListStateReady) {
            mutableState.postValue(
                currentState.copy(
                    newItems = emptyList(),
                    rideHistoryDetailsEntity = state,
                ),
            )
        } else {
            // In a Loaded or Error state, the Ready state is rebuilt from its items and cursor.
            // The empty list and 0.0 apply only without a value.
            mutableState.postValue(
                RideHistoryListStateReady(
                    aggregatedItems = currentState?.aggregatedItems ?: emptyList(),
                    currentTs = currentState?.currentTs ?: 0.0,
                    newItems = emptyList(),
                    rideHistoryDetailsEntity = state,
                ),
            )
        }
    }

    /**
     * The initial cursor is 0.0, so the first fetch starts there, and the activity's first render
     * shows the empty view.
     */
    private val mutableState = MutableLiveData<RideHistoryListState>(RideHistoryListStateReady(emptyList(), 0.0, emptyList()))

    val state: LiveData<RideHistoryListState> = mutableState

    fun loadRideHistoryList() {
        // The work runs off the main thread, so every update uses postValue.
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.Default) {
            mutableState.postValue(
                RideHistoryListStateLoaded(
                    state.value!!.aggregatedItems,
                    state.value!!.currentTs,
                ),
            )

            // The Loaded state posted just before carries the same currentTs, so the cursor is the
            // same whichever value is read. A failure posts an empty message, and the activity
            // then chooses the text.
            historyRepository.fetchRideHistoryEventList(state.value!!.currentTs, 30).catch {
                postErrorMessage("")
            }.collect { page ->
                // appends the new page to the items loaded so far
                val currentItems = state.value!!.aggregatedItems
                // With 30 rows held and a page of 30, aggregatedItems grows to 60, while newItems
                // holds only the new 30, so the adapter appends without duplicates.
                val items = currentItems.toMutableList()
                items.addAll(page.paymentEvents)
                // The page's lastEventTs becomes the cursor for the next loadRideHistoryList call.
                mutableState.postValue(
                    RideHistoryListStateReady(
                        items,
                        page.lastEventTs,
                        page.paymentEvents,
                    ),
                )
            }
        }
    }

    companion object {
        /**
         * Used to log details-fetch failures.
         */
        private val logger = ViaLogger.getLogger(HistoryListViewModel::class.java)
    }
}
