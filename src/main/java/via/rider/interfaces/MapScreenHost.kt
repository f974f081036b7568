/*
 * Defines what a map screen needs from its host: its activity, support email sender, service
 * polylines and layout inflater, plus map styling, marker clearing, snapshot display and payment
 * nonce requests.
 */
package via.rider.interfaces

import android.graphics.Bitmap
import android.view.LayoutInflater
import via.rider.activities.RiderActivity
import via.rider.features.support.SupportEmailSender
import via.rider.frontend.entity.location.ServicePolyline
import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.model.payments.PaymentRequest

interface MapScreenHost {
    val activity: RiderActivity?
    val supportController: SupportEmailSender
    val locations: List<ServicePolyline>
    fun setMapStyle(mapStyle: Int)
    fun clearMarkers()
    /**
     * Returns nothing, so any nonce produced reaches the caller only through
     * nonceCreationListener.
     */
    fun requestPaymentNonce(
        paymentRequest: PaymentRequest,
        paymentAction: PaymentAction,
        purchaseId: String?,
        nonceCreationListener: NonceCreationListener
    )

    fun showMapSnapshot(bitmap: Bitmap)
    val layoutInflater: LayoutInflater
}
