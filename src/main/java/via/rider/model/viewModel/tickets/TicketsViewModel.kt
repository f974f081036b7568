/*
 * Exposes two ticket requests, loading the rider's tickets and adding already-held tickets, to the
 * UI as LiveData of Resource. Each public request method gets a LiveData from TicketsDataSource
 * and attaches it as a source of a MediatorLiveData. Each emission then goes through a private
 * handler that turns its status into a fresh Resource for observers. On success the payload is
 * first stored in a lateinit property and then published. That property can therefore be read only
 * after a first success. Observers get the two mediators from the getters at the bottom.
 */
package via.rider.model.viewModel.tickets

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import via.rider.components.tickets.TicketsDataSource
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.rider.tickets.ScanTicketDetails
import via.rider.frontend.response.tickets.AddExistingTicketResponse
import via.rider.frontend.response.tickets.GetTicketsResponse
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status

class TicketsViewModel(application: Application) : AndroidViewModel(application) {

    private val ticketsDataSource = TicketsDataSource()
    /**
     * Takes results from every fetchTickets call; as a MediatorLiveData it listens to its sources
     * only while it has active observers.
     */
    private val ticketsLiveData = MediatorLiveData<Resource<GetTicketsResponse>>()
    private val addExistingTicketLiveData = MediatorLiveData<Resource<AddExistingTicketResponse>>()

    /**
     * Set only by saveTicketsResponse; reading it before any successful fetch throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ticketsResponseData: GetTicketsResponse
    lateinit var addExistingTicketResponseData: AddExistingTicketResponse

    private fun onTicketsResult(
        viewModel: TicketsViewModel,
        ticketsResponse: Resource<GetTicketsResponse>,
    ) {
        // An ERROR with a null error and a SUCCESS with null data publish nothing, so observers
        // keep their previous value.
        when (ticketsResponse.status) {
            Status.LOADING -> {
                viewModel.ticketsLiveData.value = Resource.loading(null)
            }

            Status.ERROR -> {
                ticketsResponse.error?.let {
                    viewModel.ticketsLiveData.value = Resource.error(it, null)
                }
            }

            Status.SUCCESS -> {
                ticketsResponse.data?.let {
                    viewModel.saveTicketsResponse(it)
                    // Publishes the stored property, which at this point is the same object as it.
                    viewModel.ticketsLiveData.value = Resource.success(viewModel.ticketsResponseData)
                }
            }
        }
    }
    private fun onAddExistingTicketResult(
        viewModel: TicketsViewModel,
        response: Resource<AddExistingTicketResponse>
    ) {
        when (response.status) {
            Status.LOADING -> viewModel.addExistingTicketLiveData.value = Resource.loading(null)

            Status.ERROR -> response.error?.let {
                viewModel.addExistingTicketLiveData.value = Resource.error(it, null)
            }

            Status.SUCCESS -> response.data?.let {
                viewModel.saveAddExistingTicketResponse(it)
                viewModel.addExistingTicketLiveData.value =
                    Resource.success(viewModel.addExistingTicketResponseData)
            }
        }


    }

    fun saveTicketsResponse(ticketsResponse: GetTicketsResponse) {
        ticketsResponseData = ticketsResponse
    }

    fun saveAddExistingTicketResponse(addExistingTicketResponse: AddExistingTicketResponse) {
        addExistingTicketResponseData = addExistingTicketResponse
    }

    fun fetchTickets(
        credentials: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientDetails?,
        riderId: String?,
    ) {
        // Each call adds the returned LiveData as another source; it is removed once it reports a
        // final state.
        val source = ticketsDataSource.getTickets(credentials, cityId, clientDetails, riderId)
        ticketsLiveData.addSource(source) {
            // The handler still runs for the final emission, since removal happens inside the
            // callback that already holds it; overlapping calls all report into the same mediator
            // in arrival order.
            if (it.status != Status.LOADING) ticketsLiveData.removeSource(source)
            this.onTicketsResult(this, it)
        }
    }

    fun addExistingTicket(
        credentials: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientDetails?,
        ticketsDetails: List<ScanTicketDetails>
    ) {
        // The source is removed once it reports a final state, as in fetchTickets.
        val source = ticketsDataSource.addExistingTicket(credentials, cityId, clientDetails, ticketsDetails)
        addExistingTicketLiveData.addSource(source) {
            // Like fetchTickets, a new call while one is loading adds a second source, and both
            // feed this mediator.
            if (it.status != Status.LOADING) addExistingTicketLiveData.removeSource(source)
            this.onAddExistingTicketResult(this, it)
        }
    }

    fun getTicketsLiveData(): MediatorLiveData<Resource<GetTicketsResponse>> = ticketsLiveData

    fun getAddExistingTicketLiveData(): MediatorLiveData<Resource<AddExistingTicketResponse>> =
        addExistingTicketLiveData
}
