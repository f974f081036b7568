/*
 * Holds the ticket-purchase UI state in three state flows and runs the purchase request.
 * confirmTicketPurchase publishes a confirmation model for the activity to consume.
 * setPurchaseInProgress clears that model and the complete flag and raises the in-progress flag.
 * setPurchaseComplete then lowers in-progress and raises complete. purchaseTickets passes the
 * repository's result to the caller's observers. The reset methods each return one flow to its
 * idle value.
 */
package via.rider.activities.tickets

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

import com.google.gson.Gson

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.payment.NonceDetails
import via.rider.frontend.entity.payment.PaymentMethodType
import via.rider.frontend.response.tickets.PurchaseTicketsResponse
import via.rider.infra.frontend.repository.core.Status
import via.rider.infra.logging.ViaLogger

class TicketPurchaseViewModel:ViewModel(){
    private val logger=ViaLogger.getLogger(TicketPurchaseViewModel::class.java)

    private val repository=PurchaseTicketsRepository()

    /**
     * Equality is by content, so two confirmations with the same map and amount count as one value
     * to the state flow and to distinctUntilChanged.
     */
    data class TicketPurchaseConfirmModel(
        val purchaseDataMap:Map<String,Int>,
        val amount:Double
    )

    /**
     * Null means no confirmation is pending.
     */
    private val _ticketPurchaseConfirmFlow= MutableStateFlow<TicketPurchaseConfirmModel?>(null)
    private val _purchaseInProgressFlow=MutableStateFlow(false)
    private val _purchaseCompleteFlow=MutableStateFlow(false)

    val purchaseCompleteFlow: StateFlow<Boolean> get()=_purchaseCompleteFlow
    val ticketPurchaseConfirmFlow: StateFlow<TicketPurchaseConfirmModel?> get()=_ticketPurchaseConfirmFlow
    val purchaseInProgressFlow: StateFlow<Boolean> get()=_purchaseInProgressFlow

    fun setPurchaseComplete(){
        logger.info("Setting purchase complete")
        _purchaseInProgressFlow.value=false
        _purchaseCompleteFlow.value=true
    }

    fun setPurchaseInProgress(){
        logger.info("Setting purchase in progress")
        // Clearing the confirmation here keeps it from being acted on again once the purchase has
        // started.
        _ticketPurchaseConfirmFlow.value=null
        _purchaseCompleteFlow.value=false
        _purchaseInProgressFlow.value=true
    }

    /**
     * Replaces any pending confirmation, and collectors of ticketPurchaseConfirmFlow react to the
     * new value.
     */
    fun confirmTicketPurchase(purchaseDataMap:Map<String,Int>,amount:Double){
        logger.info("User confirmed ticket purchase")
        _ticketPurchaseConfirmFlow.value=TicketPurchaseConfirmModel(
            purchaseDataMap=purchaseDataMap,
            amount=amount
        )
    }

    fun purchaseTickets(
        whoAmI: WhoAmI?,
        cityId:Long?,
        clientDetails:ClientDetails?,
        nonceDetails:NonceDetails?,
        token:String?,
        tickets:Map<String,Int>,
        proposalUUID:String?,
        owner:LifecycleOwner,
        observer:Observer<PurchaseTicketsResponse>,
        errorObserver: Observer<Exception>?
    ):Unit{
        logger.info("Calling purchaseTickets API")
        // A non-null token overrides nonceDetails: it is wrapped as the JSON object {"via_token":
        // token} with type NRCC. Otherwise the given nonceDetails is passed unchanged, even when
        // it is null.
        repository.purchaseTickets(
            whoAmI,
            cityId,
            clientDetails,
            if(token!=null)NonceDetails(Gson().toJson(mapOf(Pair("via_token",token))),PaymentMethodType.NRCC) else nonceDetails,
            tickets,
            proposalUUID
        ).observe(
            owner
        ){resource->
            when(resource.status){
                // Statuses other than SUCCESS and ERROR are ignored, and a success with null data
                // reaches no observer.
                Status.SUCCESS->{
                    logger.info(
                        "Received Successful Response for purchaseTickets API"
                    )
                    resource.data?.run{
                        observer.onChanged(
                            this
                        )
                    }
                }
                // An error with no exception attached, or a call with no errorObserver, is only
                // logged.
                Status.ERROR->{
                    logger.warning(
                        "Received Error Response for purchaseTickets API",
                        resource.error
                    )
                    resource.error?.run{
                        errorObserver?.onChanged(
                            this
                        )
                    }
                }
                else->{}
            }
        }
    }

    /**
     * Lowers the in-progress flag after a purchase failed or was abandoned, so the confirmation
     * dialog can be dismissed and used again.
     */
    fun resetPurchaseInProgress(){
        logger.info("Resetting purchase in progress")
        _purchaseInProgressFlow.value=false
    }

    fun resetPurchaseCompleteFlow(){
        logger.debug("Resetting _purchaseCompleteFlow")
        _purchaseCompleteFlow.value=false
    }

    fun resetTicketPurchaseConfirmFlow(){
        logger.debug("Resetting _ticketPurchaseConfirmFlow")
        _ticketPurchaseConfirmFlow.value=null
    }
}
