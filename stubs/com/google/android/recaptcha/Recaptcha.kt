// Stand-in for Google reCAPTCHA Enterprise (com.google.android.recaptcha:recaptcha), which Maven Central doesn't serve.
// No reCAPTCHA service is reachable: a client can be had, but every execute fails with NETWORK_ERROR.
package com.google.android.recaptcha

import android.app.Application

object Recaptcha {
    suspend fun fetchClient(application: Application, siteKey: String): RecaptchaClient = object : RecaptchaClient {
        override suspend fun execute(action: RecaptchaAction): Result<String> =
            Result.failure(RecaptchaException(RecaptchaErrorCode.NETWORK_ERROR, "reCAPTCHA is not available"))
    }
}

interface RecaptchaClient {
    suspend fun execute(action: RecaptchaAction): Result<String>
}

class RecaptchaAction private constructor(val action: String) {
    companion object {
        @JvmField val LOGIN = RecaptchaAction("login")

        @JvmStatic fun custom(customAction: String) = RecaptchaAction(customAction)
    }
}

class RecaptchaException(val errorCode: RecaptchaErrorCode, val errorMessage: String) : Exception(errorMessage)

enum class RecaptchaErrorCode {
    UNKNOWN_ERROR, NETWORK_ERROR, INVALID_TIMEOUT, NO_NETWORK_FOUND, INTERNAL_ERROR,
    INVALID_SITEKEY, INVALID_KEYTYPE, INVALID_PACKAGE_NAME, INVALID_ACTION
}
