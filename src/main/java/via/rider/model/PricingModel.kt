package via.rider.model

/** Phone numbers (E.164) already verified in this process, so sign-up and login skip the SMS code step for them. */
class PricingModel {
    private val verifiedPhones = mutableSetOf<String>()

    fun isPhoneVerified(e164Phone: String?): Boolean = e164Phone != null && e164Phone in verifiedPhones

    fun shouldOpenSignUp(e164Phone: String?): Boolean = isPhoneVerified(e164Phone)
}
