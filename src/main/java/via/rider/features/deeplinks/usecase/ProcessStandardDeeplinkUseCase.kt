package via.rider.features.deeplinks.usecase

import hinwech.neumunster.R
import via.rider.features.deeplinks.model.DeeplinkError
import via.rider.infra.logging.ViaLogger
import via.rider.model.ProposalDeeplinkWrapper

/**
 * Use case for processing standard deeplinks:
 * 1. Validate deeplink (must not be null)
 * 2. Check current state (proposal, pickup, ride)
 * 3. Resolve deeplink
 * 4. Configure booking flow with deeplink data
 */
class ProcessStandardDeeplinkUseCase(
    private val validateDeeplinkStateUseCase: DeeplinkStateValidator,
    private val resolveDeeplinkUseCase: ResolveDeeplinkUseCase,
    private val configureBookingFromDeeplinkUseCase: DeeplinkUseCase
) {
    private val logger = ViaLogger.getLogger(ProcessStandardDeeplinkUseCase::class.java)

    /**
     * Processes a standard deeplink and reports the outcome through the callbacks.
     */
    suspend fun process(
        proposalDeeplink: ProposalDeeplinkWrapper?,
        onError: (DeeplinkError) -> Unit,
        onSuccess: () -> Unit
    ) {
        logger.debug("Processing standard deeplink: $proposalDeeplink")

        // Step 1: Validate deeplink
        if (proposalDeeplink == null) {
            logger.error("Cannot process null deeplink")
            // A missing deeplink gets the same WrongLinkError as a failed resolve.
            onError(createWrongLinkError())
            return
        }

        // Step 2: Check current state
        validateDeeplinkStateUseCase.checkDeeplinkState()?.let {
            logger.debug("State validation failed: $it")
            onError(it)
            return
        }

        // Step 3: Resolve deeplink
        val resolved = resolveDeeplink(proposalDeeplink, onError) ?: return

        // Step 4: Configure booking flow
        logger.debug("Deeplink resolved, configuring booking flow: $resolved")
        // Reaching here means resolve succeeded. A null result already reported onError, so each
        // call reports at most one outcome.
        configureBooking(resolved, onError, onSuccess)
    }


    /**
     * Resolves deeplink (async operation).
     *
     * @param proposalDeeplink The deeplink to resolve
     * @param onError Callback for errors
     * @return Resolved wrapper or null if failed
     */
    private suspend fun resolveDeeplink(
        proposalDeeplink: ProposalDeeplinkWrapper,
        onError: (DeeplinkError) -> Unit
    ): ProposalDeeplinkWrapper? {
        // The return inside getOrElse leaves resolveDeeplink. Every failure cause becomes the same
        // WrongLinkError, and the cause is only logged.
        return resolveDeeplinkUseCase.resolve(proposalDeeplink).getOrElse { error ->
            logger.warning("Failed to resolve deeplink", error)
            onError(createWrongLinkError())
            return null
        }
    }

    /**
     * Configures booking flow with resolved deeplink data.
     *
     * @param resolvedDeeplink Resolved deeplink wrapper
     * @param onError Callback for configuration errors
     * @param onSuccess Callback when configuration succeeds
     */
    private fun configureBooking(
        resolvedDeeplink: ProposalDeeplinkWrapper,
        onError: (DeeplinkError) -> Unit,
        onSuccess: () -> Unit
    ) {
        // If configure throws, onSuccess is skipped and the exception reaches the caller of
        // process, not onError.
        configureBookingFromDeeplinkUseCase.configure(resolvedDeeplink)
        onSuccess()
    }

    /**
     * Creates the standard wrong link error.
     */
    private fun createWrongLinkError(): DeeplinkError.WrongLinkError {
        return DeeplinkError.WrongLinkError(R.string.deeplinking_wrong_link_msg)
    }
}
