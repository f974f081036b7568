/*
 * Closed set of deeplink failure kinds, each holding the string resource id of the message to
 * show.
 */
package via.rider.features.deeplinks.model

import hinwech.neumunster.R

sealed class DeeplinkError(val messageResId: Int) {
    class AlreadyInPickupError(messageResId: Int) :
        DeeplinkError(messageResId)
    class AlreadyInProposalError(messageResId: Int) :
        DeeplinkError(messageResId)

    class AlreadyInRideError(messageResId: Int) :
        DeeplinkError(messageResId)

    class WrongLinkError(messageResId: Int) : DeeplinkError(messageResId)

    /**
     * Only subtype with a default message id; the others require one.
     */
    class SubserviceNotEligibleError(messageResId: Int = R.string.deeplinkingSubserviceNotEligibleError) : DeeplinkError(messageResId)
}
