package via.rider.features.payments.usecase

import androidx.fragment.app.FragmentActivity
import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException
import via.rider.account.AccountRepository
import via.rider.analytics.enums.PaymentMethodActionType
import via.rider.analytics.logs.billing.BillingAnalyticsEvent
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.city.CityManager
import via.rider.features.payments.models.GooglePayUnavailableReason
import via.rider.features.payments.providers.PaymentClientsContainer
import via.rider.features.payments.repository.PaymentRepository
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.frontend.entity.payment.PaymentMethodInfo
import via.rider.frontend.entity.payment.PaymentMethodType
import via.rider.infra.logging.ViaLogger
import via.rider.util.ClientUtil

/**
 * Builds the list of payment methods the rider may add, dropping any that no payment client
 * reports as available.
 */
class GetAvailablePaymentMethodsToAddUseCase @Inject constructor(
    private val cityManager: CityManager,
    private val paymentRepository: PaymentRepository,
    private val accountRepository: AccountRepository,
    private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
    private val clientUtil: ClientUtil,
    private val riderAnalyticsTracker: AnalyticsTracker,
) {

    companion object {
        private val logger = ViaLogger.getLogger(GetAvailablePaymentMethodsToAddUseCase::class.java)
    }

    private suspend fun canAddPaymentMethod(
        paymentMethod: PaymentMethodInfo,
        activity: FragmentActivity,
        paymentClientsContainer: PaymentClientsContainer,
    ): Boolean {
        // A throwing availability check counts as "cannot add", so one failing client removes only
        // its own method, not the whole list.
        return try {
            // No client for this method type and provider pair also yields false.
            val canAddPaymentMethod = paymentClientsContainer.getPaymentClient(
                paymentMethod.paymentMethodType,
                paymentMethod.paymentProviderType,
            )?.isAvailableFor(
                activity,
                paymentMethod.paymentMethodType,
                paymentMethod
            ) ?: false
            logger.verbose("Payment method ${paymentMethod.paymentMethodType} can be added")
            canAddPaymentMethod
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.warning("Payment method ${paymentMethod.paymentMethodType} cannot be added", e)
            false
        }
    }

    /**
     * Gets the Google Pay unavailable reason from the payment client.
     * 
     * @param paymentMethod The payment method to check
     * @param paymentClientsContainer The container with payment clients
     * @return The unavailable reason, or null if there is no client or no reason
     */
    private fun getGooglePayUnavailableReason(
        paymentMethod: PaymentMethodInfo,
        paymentClientsContainer: PaymentClientsContainer
    ): GooglePayUnavailableReason? {
        return paymentClientsContainer.getPaymentClient(
            paymentMethod.paymentMethodType,
            paymentMethod.paymentProviderType,
        )?.getGooglePayUnavailableReason()
    }

    /**
     * Logs why Google Pay is not available and logs payment_method_failure event.
     * 
     * @param paymentMethod The Google Pay payment method that cannot be added
     * @param paymentClientsContainer The payment clients container to get the unavailable reason from
     */
    private fun reportGooglePayUnavailable(
        paymentMethod: PaymentMethodInfo,
        paymentClientsContainer: PaymentClientsContainer
    ) {
        // Without a reason, only a debug line is written and no analytics event is tracked.
        val unavailableReason = getGooglePayUnavailableReason(paymentMethod, paymentClientsContainer)

        // Log the reason and the payment_method_failure event if we have a reason
        if (unavailableReason != null) {
            logger.debug("Google Pay is not ready (reason: $unavailableReason), not showing button")
            logPaymentMethodFailure(unavailableReason, paymentMethod)
            return
        }
        logger.debug("Google Pay is not ready, not showing button")
    }

    /**
     * Mutates the passed object in place. valueOf needs an exact enum constant name, so a source
     * in any other spelling or case keeps the original type.
     */
    private fun mapAcquisitionSource(paymentMethod: PaymentMethodInfo) {
        paymentMethod.acquisitionSource?.let { acquisitionSource ->
            try {
                val mappedType = PaymentMethodType.valueOf(acquisitionSource)
                logger.debug("Mapping acquisition_source $acquisitionSource to PaymentMethodType.$mappedType")
                // Override the paymentMethodType with the mapped value
                paymentMethod.paymentMethodType = mappedType
            } catch (e: IllegalArgumentException) {
                logger.verbose("acquisition_source $acquisitionSource does not map to a PaymentMethodType, keeping original type")
            }
        }
    }

    private suspend fun processPaymentMethod(
        paymentMethod: PaymentMethodInfo,
        activity: FragmentActivity,
        paymentClientsContainer: PaymentClientsContainer
    ): PaymentMethodInfo? {
        // Unavailable methods become null and are dropped by mapNotNull in execute.
        return if (canAddPaymentMethod(paymentMethod, activity, paymentClientsContainer)) {
            paymentMethod
        } else {
            // Only Google Pay failures are reported
            if (paymentMethod.paymentMethodType == PaymentMethodType.GOOGLE_PAY) {
                reportGooglePayUnavailable(paymentMethod, paymentClientsContainer)
            }
            null
        }
    }

    /**
     * Logs payment_method_failure event to analytics.
     * 
     * @param unavailableReason The reason why the payment method cannot be added
     * @param paymentMethod The payment method that cannot be added
     */
    private fun logPaymentMethodFailure(
        unavailableReason: GooglePayUnavailableReason,
        paymentMethod: PaymentMethodInfo
    ) {
        // This when has no else branch, so a new GooglePayUnavailableReason value will not compile
        // until it gets a message here.
        val reason = when (unavailableReason) {
            GooglePayUnavailableReason.PLAY_SERVICES_UNAVAILABLE -> "Google Play Services unavailable"
            GooglePayUnavailableReason.WALLET_NOT_INSTALLED -> "Google Wallet not installed"
            GooglePayUnavailableReason.MERCHANT_NOT_APPROVED -> "Failed to present Google Pay payment sheet"
        }

        logger.debug("Google Pay unavailable - reason: $unavailableReason, logging payment_method_failure event")
        riderAnalyticsTracker.track(
            BillingAnalyticsEvent(
                PaymentMethodActionType.Add,
                reason,
                paymentMethod.paymentMethodType?.serverName,
                paymentMethod.name,
                paymentMethod.configId,
            )
        )
    }

    /**
     * Gets the available payment methods that can be added.
     * 
     * This function filters payment methods based on availability checks.
     */
    suspend fun execute(
        activity: FragmentActivity,
        paymentClientsContainer: PaymentClientsContainer
    ): List<PaymentMethodInfo> {
        // A JWT-authenticated user sends no credentials. Otherwise the stored account credentials
        // are sent, or null if none exist.
        val credentials = if (isUserJwtAuthenticatedUseCase())
            null
        else
            accountRepository.getCredentials().orElse(null)
        val cityId = cityManager.getCurrentCityId()
        val clientType = clientUtil.getClientDetails()
        val riderPaymentOptionsResponse =
            paymentRepository.getAvailablePaymentMethods(
                credentials,
                cityId,
                clientType
            )

        // Provider filling and acquisition-source mapping must run before processPaymentMethod.
        // The client lookup and the GOOGLE_PAY check read the updated fields.
        return riderPaymentOptionsResponse.availablePaymentMethodsDetails
            .map { info ->
                // Only set the provider if not already set
                if (info.paymentProviderType == null) {
                    // A method's own provider wins. The response-level provider fills only a
                    // missing one.
                    info.setPaymentProviderString(riderPaymentOptionsResponse.paymentProviderType?.providerName)
                }
                // Map acquisition_source to paymentMethodType if available
                mapAcquisitionSource(info)
                // Suspend calls in map and mapNotNull run one at a time, in response order. The
                // result keeps that order.
                info
            }
            .mapNotNull { paymentMethod ->
                processPaymentMethod(paymentMethod, activity, paymentClientsContainer)
            }
    }
}
