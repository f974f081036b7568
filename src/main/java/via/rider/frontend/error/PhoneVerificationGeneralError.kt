/*
 * A TException tagged with its own type name that also carries support contact details.
 */
package via.rider.frontend.error

class PhoneVerificationGeneralError(message: String?, val contactUs: ContactUs?) :
    TException(message, "PhoneVerificationGeneralError")
