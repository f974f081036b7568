package via.rider.interfaces

import via.rider.frontend.entity.payment.NonceDetails

/** Receives the payment nonce the provider created (none when the payment needs none), or why it could not. */
interface NonceCreationListener {
    fun onNonceCreated(nonce: NonceDetails?)

    fun onError(error: Throwable)
}
