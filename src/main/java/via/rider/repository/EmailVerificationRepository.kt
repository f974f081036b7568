package via.rider.repository

import android.content.Context
import via.rider.infra.repository.BaseRepository

/** Whether the verification email was sent again in this login. */
class EmailVerificationRepository(context: Context) : BaseRepository(context, "via.rider.repository.EMAIL_VERIFICATION") {
    fun setEmailResent(resent: Boolean) = setBoolean(KEY_EMAIL_RESENT, resent)

    fun isEmailResent(): Boolean = getBoolean(KEY_EMAIL_RESENT, false)

    private companion object {
        const val KEY_EMAIL_RESENT = "email_resent"
    }
}
