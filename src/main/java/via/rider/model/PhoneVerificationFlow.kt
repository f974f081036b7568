package via.rider.model

/** Where a phone verification was started from. */
enum class PhoneVerificationFlow {
    PHONE_NUMBER_SCREEN,
    CREATE_PROFILE,
    EDIT_PROFILE,
}
