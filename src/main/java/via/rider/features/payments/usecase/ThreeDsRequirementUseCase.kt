/*
 * Requires 3-D Secure only when the local toggle allows it and the amount is above zero or
 * unknown, logging both inputs on each call.
 */
package via.rider.features.payments.usecase

import via.rider.infra.logging.ViaLogger
import via.rider.model.payments.PaymentRequest
import via.rider.repository.LocalFeatureToggleRepository

class ThreeDsRequirementUseCase(private val featureToggleRepository: LocalFeatureToggleRepository) {
    companion object {
        private val logger = ViaLogger.getLogger(ThreeDsRequirementUseCase::class.java)
    }

    /**
     * A null request with the toggle on returns true; a request of 0 cents returns false whatever
     * the toggle says.
     */
    fun shouldVerifyWith3ds(paymentRequest: PaymentRequest?): Boolean {
        val is3dsAvailable = featureToggleRepository.shouldVerifyWith3ds()
        // A zero amount skips 3ds; a missing payment request counts as an unknown amount.
        val amountIsHigherThanZeroOrUnknown =
            paymentRequest == null || paymentRequest.priceInCents > 0

        logger.info("shouldVerifyWith3ds: is3dsAvailable = $is3dsAvailable, amountIsHigherThanZeroOrUnknown = $amountIsHigherThanZeroOrUnknown")

        return is3dsAvailable && amountIsHigherThanZeroOrUnknown
    }
}
