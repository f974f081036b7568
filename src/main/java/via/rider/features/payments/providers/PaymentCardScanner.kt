/*
 * Scans a payment card with the camera through Google Pay card recognition and turns the outcome
 * into a ScanResult. The calls run in order: createPaymentsClient builds a production client,
 * requestRecognitionIntent asks it asynchronously for a PendingIntent, launchScanner starts that
 * intent for an activity result, and parseScanResult converts the returned Intent. The class keeps
 * no state between calls apart from its logger, so the caller carries the client and intent from
 * one step to the next.
 */
package via.rider.features.payments.providers

import javax.inject.Inject

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.ActivityCompat
import com.google.android.gms.wallet.PaymentCardRecognitionIntentRequest
import com.google.android.gms.wallet.PaymentCardRecognitionResult
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import via.rider.infra.logging.ViaLogger

/**
 * Google Pay Card Recognition OCR Scanner
 *
 * Uses Google Pay Card Recognition API to scan credit card details via camera
 * - Extracts card number, expiry date from physical cards
 */
class PaymentCardScanner @Inject constructor() {
    private val logger = ViaLogger.getLogger(PaymentCardScanner::class.java)

    companion object

    /**
     * Create PaymentsClient for Google Pay API
     */
    fun createPaymentsClient(activity: Activity): PaymentsClient {
        // The production environment is set explicitly, so scans go through the live Google Pay
        // service rather than its test environment.
        val walletOptions =
            Wallet.WalletOptions
                .Builder()
                .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
                .build()

        return Wallet.getPaymentsClient(activity, walletOptions)
    }

    /**
     * Request card recognition intent
     * Passes null to the callback when card recognition is not available
     */
    fun requestRecognitionIntent(
        paymentsClient: PaymentsClient,
        callback: (PendingIntent?) -> Unit,
    ) {
        // The default request carries no extra options for the recognition screen.
        val intentRequest = PaymentCardRecognitionIntentRequest.getDefaultInstance()

        paymentsClient
            .getPaymentCardRecognitionIntent(intentRequest)
            .addOnSuccessListener { response ->
                logger.debug("Google Pay Card Recognition is available")
                // The callback runs only after the asynchronous task completes, never before
                // requestRecognitionIntent returns, so the caller must wait for it before calling
                // launchScanner.
                callback(response.paymentCardRecognitionPendingIntent)
            }.addOnFailureListener { e ->
                logger.debug("Payment card OCR not available: ${e.message}")
                // OCR not available on this device
                callback(null)
            }
    }

    /**
     * Launch camera UI for card scanning
     */
    fun launchScanner(
        activity: Activity,
        pendingIntent: PendingIntent,
    ) {
        try {
            // The result comes back to the activity's onActivityResult under request code 1002,
            // whose data Intent should then go to parseScanResult. A failure to start is only
            // logged, so the caller sees neither an exception nor a result.
            ActivityCompat.startIntentSenderForResult(
                activity,
                pendingIntent.intentSender,
                1002, // SCAN_CARD_REQUEST_CODE
                null,
                0,
                0,
                0,
                null,
            )
        } catch (e: Exception) {
            logger.error("Failed to start payment card recognition: ${e.message}")
        }
    }

    /**
     * Parse scan result from activity result
     */
    fun parseScanResult(data: Intent?): ScanResult =
        try {
            if (data != null) {
                // A null return means the Intent holds no recognition result, which maps to Failed
                // below.
                val cardResult = PaymentCardRecognitionResult.getFromIntent(data)
                if (cardResult != null) {
                    val expirationDate = cardResult.creditCardExpirationDate
                    val cardNumber = cardResult.pan
                    // A missing expiry date still yields ScanSuccess, with both month and year
                    // left null.
                    val expiryMonth = expirationDate?.month
                    val expiryYear = expirationDate?.year

                    ScanResult.ScanSuccess(
                        cardNumber = cardNumber,
                        expiryMonth = expiryMonth,
                        expiryYear = expiryYear,
                    )
                } else {
                    ScanResult.Failed("No card data found")
                }
            } else {
                ScanResult.Failed("No data received")
            }
        } catch (e: Exception) {
            // Every exception becomes Failed carrying its message, so parseScanResult never throws
            // to its caller.
            logger.debug("Failed to parse card scan result: ${e.message}")
            ScanResult.Failed("Failed to process scan result: ${e.message}")
        }

    /**
     * Result of card scanning
     */
    sealed class ScanResult {
        /**
         * Only the card number is always present; the expiry fields may be null.
         */
        data class ScanSuccess(
            val cardNumber: String,
            val expiryMonth: Int?,
            val expiryYear: Int?,
        ) : ScanResult()

        data class Failed(
            val error: String,
        ) : ScanResult()
    }
}
