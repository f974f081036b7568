package via.rider.model.payments

/** The payment provider does not support the requested payment method or operation. */
class PaymentMethodNotSupportedException : Exception()
