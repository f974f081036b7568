package via.rider.model

/** Phone numbers (E.164) verified in this session; a verified number goes straight to sign-up. */
class PricingModel {
    private val verifiedPhoneNumbers = mutableSetOf<String>()

    fun setLastVerifiedPhone(phone: String?) {
        if (phone != null) verifiedPhoneNumbers.add(phone)
    }

    fun isPhoneVerified(phone: String?): Boolean = phone != null && phone in verifiedPhoneNumbers

    fun shouldOpenSignUp(phone: String?): Boolean = isPhoneVerified(phone)

    fun clearVerifiedPhoneNumbers() = verifiedPhoneNumbers.clear()
}
