/*
 * Runs one reCAPTCHA action and returns its token. A failed Result is rethrown as an exception
 * rather than returned as null.
 */
package via.rider.features.recaptcha

import com.google.android.recaptcha.RecaptchaAction
import com.google.android.recaptcha.RecaptchaClient

internal class RecaptchaTokenExecutorImpl : RecaptchaTokenExecutor {
    override suspend fun executeAction(
        client: RecaptchaClient,
        action: RecaptchaAction,
    ): String? {
        return client.execute(action).getOrThrow()
    }
}
