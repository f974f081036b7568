/*
 * Holds app-wide flags and settings read from JSON, each defaulting to null. Several is, should
 * and get methods turn a nullable flag into a plain Boolean that counts only an explicit true, so
 * null and false both read as off. The QR input mode and the step threshold pass through
 * unchanged.
 */
package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.ride.recurring.DisplayStatusInfo
import via.rider.frontend.entity.rider.QRManualInput

/**
 * The ticket purchase, ticket scanning and QR view flags have no helper method, so callers read
 * the nullable Boolean and must handle null themselves.
 */
data class AppConfigurationMap(
    @JsonProperty("swap_first_last_names") val swapFirstLastNames: Boolean? = null,
    @JsonProperty("display_status_info_list") val displayStatusInfoList: List<DisplayStatusInfo>? = null,
    @JsonProperty("chat_configuration_metadata") val chatConfigurationMetadata: ChatConfigurationMetadata? = null,
    @JsonProperty("sub_service_config") val subServiceConfig: Map<String, String>? = null,
    @JsonProperty("web_payment_processor") val webPaymentProcessor: Boolean? = null,
    @JsonProperty("qr_server_validation") val qrServerValidation: Boolean? = null,
    @JsonProperty("qr_manual_input") val qrManualInput: QRManualInput? = null,
    @JsonProperty("enable_credentials_autofill") val enableCredentialsAutofill: Boolean? = null,
    @JsonProperty("display_wav_toggle_in_map") val displayWavToggleInMap: Boolean? = null,
    @JsonProperty("allow_rider_to_purchase_tickets") val isPurchaseTicketsAllowed: Boolean? = null,
    @JsonProperty("allow_rider_to_scan_tickets") val isScanTicketsAllowed: Boolean? = null,
    @JsonProperty("view_qr_code") val viewQRCode: Boolean? = null,
    @JsonProperty("future_rides_cancellation_fee_enabled") val futureRidesCancellationFeeEnabled: Boolean? = null,
    @JsonProperty("min_num_of_steps_to_show_tracking_number") val minStepsToShowTrackingNumber: Int? = null,
) : Serializable {
    /**
     * For example, null gives false, false gives false and true gives true.
     */
    fun shouldSwapFirstLastNames(): Boolean = swapFirstLastNames == true
    fun isWebPaymentProcessor(): Boolean = webPaymentProcessor == true
    fun isQRServerValidation(): Boolean = qrServerValidation == true
    /**
     * Kept nullable: a missing QR mode, like a missing step threshold, returns null, so callers
     * choose their own fallback.
     */
    fun getQRManualInput(): QRManualInput? = qrManualInput
    fun shouldEnableCredentialsAutofill(): Boolean = enableCredentialsAutofill == true
    fun shouldDisplayWavToggleInMap(): Boolean = displayWavToggleInMap == true
    fun isFutureRidesCancellationFeeEnabled(): Boolean = futureRidesCancellationFeeEnabled == true
    fun getMinNumOfStepsToShowTrackingNumber(): Int? = minStepsToShowTrackingNumber
}
