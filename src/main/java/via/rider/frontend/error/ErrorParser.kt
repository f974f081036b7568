/*
 * Turns a failed backend call into an APIError. parseError reads a raw body into any class with
 * Jackson. parseNetworkError takes the parsed FrontendException, picks a constructor from a table
 * keyed by error type names, and copies the type name, announcement and uuid onto the result; an
 * AuthError also gets the failing URL. When there is no server message, the fallback text comes
 * from the running application's localized resources, so the application instance must exist by
 * then.
 */
package via.rider.frontend.error

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.io.IOException
import via.rider.ViaRiderApplication
import via.rider.infra.R
import via.rider.infra.frontend.error.APIError

/**
 * Reads the backend's error body and turns it into the APIError subclass named by its type, so
 * callers can catch the kinds they handle.
 */
object ErrorParser {
    /**
     * Unknown keys are skipped instead of failing the read, so extra server fields still parse.
     */
    private val mapper = jacksonObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)

    /**
     * Each entry builds its error from the parsed body. Only AuthError and the two phone
     * verification errors take more than the message. A name not listed here falls through to a
     * plain APIError.
     */
    private val errorsByType: Map<String, (FrontendException) -> APIError> = mapOf(
        "AuthError" to { e -> AuthError(e.message, e.errorMessage) },
        "PhoneVerificationGeneralError" to { e -> PhoneVerificationGeneralError(e.message, e.contactUs) },
        "PhoneVerificationUserError" to { e -> PhoneVerificationUserError(e.message, e.isIllegalPhone) },
        "ASAPDoubleBookingError" to { e -> ASAPDoubleBookingError(e.message) },
        "AccountExistsError" to { e -> AccountExistsError(e.message) },
        "AccountInactiveError" to { e -> AccountInactiveError(e.message) },
        "CannotDeleteCreditCardError" to { e -> CannotDeleteCreditCardError(e.message) },
        "CannotUpdateCreditCardError" to { e -> CannotUpdateCreditCardError(e.message) },
        "CantAssignError" to { e -> CantAssignError(e.message) },
        "CardDoesNotBelongToRiderError" to { e -> CardDoesNotBelongToRiderError(e.message) },
        "ContactDataInvalid" to { e -> ContactDataInvalid(e.message) },
        "CouldNotGetRiderCurrentRideRouteError" to { e -> CouldNotGetRiderCurrentRideRouteError(e.message) },
        "CreditCardInvalid" to { e -> CreditCardInvalid(e.message) },
        "IncorrectIdentificationDetailsError" to { e -> IncorrectIdentificationDetailsError(e.message) },
        "InvalidPersona" to { e -> InvalidPersona(e.message) },
        "InvalidPromoCode" to { e -> InvalidPromoCode(e.message) },
        "InvalidTimeError" to { e -> InvalidTimeError(e.message) },
        "NoSuchRide" to { e -> NoSuchRide(e.message) },
        "PaymentError" to { e -> PaymentError(e.message) },
        "PaymentMethodNotSupported" to { e -> PaymentMethodNotSupported(e.message) },
        "PrescheduledRideError" to { e -> PrescheduledRideError(e.message) },
        "PrescheduledRideOverbookingError" to { e -> PrescheduledRideOverbookingError(e.message) },
        "PrescheduledRideTimeslotError" to { e -> PrescheduledRideTimeslotError(e.message) },
        "RideStatusError" to { e -> RideStatusError(e.message) },
        "RiderMissingCPFError" to { e -> RiderMissingCPFError(e.message) },
        "SubscriptionRequiredError" to { e -> SubscriptionRequiredError(e.message) },
        "SuspiciousEmail" to { e -> SuspiciousEmail(e.message) },
        "TouristMissingCPFError" to { e -> TouristMissingCPFError(e.message) },
        "UnsupportedAppVersion" to { e -> UnsupportedAppVersion(e.message) },
        "VoucherCodeError" to { e -> VoucherCodeError(e.message) },
        "TException" to { e -> TException(e.message) },
    )

    /**
     * A null, empty or whitespace-only body gives null without calling Jackson; malformed JSON
     * makes readValue throw.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun <T> parseError(body: String?, type: Class<T>): T? =
        if (body.isNullOrBlank()) null else mapper.readValue(body, type)

    /**
     * The more specific errorType wins over the error class name; an unknown or missing type gives
     * a plain APIError with the server message, or the generic server error text.
     */
    @JvmStatic
    fun parseNetworkError(url: String?, body: String?, frontendException: FrontendException?): APIError {
        // errorTypeAlternative is tried first. For example, error "TException" with errorType
        // "NoSuchRide" yields NoSuchRide. A null exception gives a null factory.
        val factory = frontendException?.let { e ->
            errorsByType[e.errorTypeAlternative] ?: errorsByType[e.errorType]
        }
        // Without a factory, the server message is used unless it is null or empty; in that case
        // the generic server text is used.
        val error = frontendException?.let { e -> factory?.invoke(e) }
            ?: APIError(frontendException?.message?.takeIf { it.isNotEmpty() } ?: genericMessage())
        // The table builds AuthError without a path, so the URL is attached here.
        if (error is AuthError) error.apiPath = url
        // Stores the specific type when present, else the class name, even when neither matched a
        // factory. This replaces the name each TException subclass passed to its constructor.
        error.frontendError = frontendException?.errorTypeAlternative ?: frontendException?.errorType
        // Announcement and uuid are copied onto every result and are null when there is no parsed
        // body.
        error.announcement = frontendException?.announcement
        error.uuid = frontendException?.uuid
        return error
    }

    /**
     * Reads the error_server string from the application's localized resources.
     */
    private fun genericMessage(): String =
        ViaRiderApplication.getInstance2().localizedResources.getString(R.string.error_server)
}
