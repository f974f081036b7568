package via.rider.features.payment_methods.model

import java.io.Serializable

/** The rider's payment methods, passed to the payment screens as one intent extra. */
data class PaymentMethodsContainer(val paymentMethodsList: MutableList<Any>) : Serializable
