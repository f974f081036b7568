package via.rider.features.payments.providers

import androidx.fragment.app.FragmentActivity
import via.rider.frontend.entity.payment.NonceDetails
import via.rider.frontend.entity.purchase.PurchasePaymentDetails
import via.rider.frontend.entity.purchase.PurchaseRequestInfo

/**
 * Runs the web purchase flow for a stage (e.g. "pre_credit_transaction") and returns the nonce the
 * web page produced. The purchase is named by its id; the tickets, if any, go along as extra data.
 */
suspend fun WebPaymentClient.createWebNonce(
    activity: FragmentActivity,
    stage: String,
    extraTicketsData: Map<String, String>?,
    purchaseRequestInfo: PurchaseRequestInfo
): NonceDetails =
    startWebPaymentFlowPurchase(
        activity,
        stage,
        extraTicketsData,
        PurchasePaymentDetails(purchaseId = purchaseRequestInfo.purchaseId)
    )
