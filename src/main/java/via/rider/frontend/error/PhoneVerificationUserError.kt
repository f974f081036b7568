/*
 * A TException tagged with its own type name that exposes the nullable illegal-phone flag.
 */
package via.rider.frontend.error

class PhoneVerificationUserError(message: String?, private val illegalPhone: Boolean?) :
    TException(message, "PhoneVerificationUserError") {
    fun isIllegalPhone(): Boolean? = illegalPhone
}
