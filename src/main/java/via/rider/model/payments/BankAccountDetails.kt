package via.rider.model.payments

/** Bank-account details to prefill the SEPA form with. */
data class BankAccountDetails(
    val iban: String?,
    val ownerName: String?,
    val email: String?
)
