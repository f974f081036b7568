package via.rider.features.recaptcha

import com.google.android.recaptcha.RecaptchaAction
import com.google.android.recaptcha.RecaptchaClient

interface RecaptchaTokenExecutor {
    suspend fun executeAction(client: RecaptchaClient, action: RecaptchaAction): String?

    /** The token for [action]; a client that gives none fails the same way as one that throws. */
    suspend fun execute(client: RecaptchaClient, action: RecaptchaAction): String =
        executeAction(client, action) ?: throw IllegalStateException("no recaptcha token for ${action.action}")
}
