package via.rider.features.recaptcha

/** Recaptcha is switched off for this rider app, so no token is fetched. */
class RecaptchaDisabledException : Exception("recaptcha is disabled")
