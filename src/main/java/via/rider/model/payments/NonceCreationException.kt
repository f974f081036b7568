package via.rider.model.payments

/** The payment provider gave no nonce; [cancelRequestCode] is set when the rider cancelled the provider's flow. */
class NonceCreationException(cause: Throwable?, val cancelRequestCode: Int?) : Exception(cause)
