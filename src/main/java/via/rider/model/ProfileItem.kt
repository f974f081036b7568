package via.rider.model

import via.rider.frontend.entity.payment.PaymentMethodDetails
import via.rider.frontend.entity.person.PersonaInfo

/** A profile (persona) the rider can ride with, and the payment method it uses. */
data class ProfileItem(val paymentMethodDetails: PaymentMethodDetails?, val personaInfo: PersonaInfo)
