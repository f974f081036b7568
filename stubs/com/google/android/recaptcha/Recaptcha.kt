// Stand-in for Google reCAPTCHA Enterprise (com.google.android.recaptcha:recaptcha), which Maven Central doesn't serve.
// No reCAPTCHA service is reachable; as a plain stand-in it hands out a token for the site key and action
// ("recaptcha-stand-in:<site key>:<action>:<random>"), which the backend stand-in accepts.
package com.google.android.recaptcha

import android.app.Application

object Recaptcha {
    suspend fun fetchClient(application: Application, siteKey: String): RecaptchaClient = object : RecaptchaClient {
        override suspend fun execute(action: RecaptchaAction): Result<String> =
            Result.success("recaptcha-stand-in:$siteKey:${action.action}:${java.util.UUID.randomUUID()}")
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
