/*
 * Keeps a single shown flag in preferences, in one shared instance injected with the application
 * context.
 */
package via.rider.repository

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import via.rider.infra.repository.BaseRepository

/** Whether the welcome (or email-verification) message after sign-up was shown already. */
@Singleton
class WelcomeMessageRepository @Inject constructor(@ApplicationContext context: Context) :
    BaseRepository(context, "via.rider.repository.WELCOME_MESSAGE") {

    /**
     * False until setWelcomeMessageShown stores a value.
     */
    fun isWelcomeMessageShown(): Boolean = getBoolean(KEY_SHOWN, false)

    fun setWelcomeMessageShown(shown: Boolean) = setBoolean(KEY_SHOWN, shown)

    private companion object {
        const val KEY_SHOWN = "welcome_message_shown"
    }
}
