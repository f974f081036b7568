package via.rider.repository

import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton
import javax.inject.Inject
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import androidx.compose.runtime.internal.StabilityInferred
import via.rider.util.TextFormatUtils

/**
 * SunshineChatRepository provides access to Sunshine chat data,
 * this information is saved in encrypted preferences
 *
 */

@StabilityInferred(parameters = 0)
@Singleton
class SunshineChatRepository @Inject constructor(
    @ApplicationContext private val context: Context,
) : BaseEncryptedRepository(context, SUNSHINE_CHAT_PREFS) {

    /**
     * Reads fall back to the string resource when nothing is stored. Null or empty writes are
     * ignored, so this property cannot clear a stored key.
     */
    var sunshineChatAccountKey: String?
        /**
         * @return the Sunshine chat account key
         */
        get() {
            val accountKey = this.sunshineChatAccountKeyInternal
            return accountKey
        }
        /**
         * Sets the Sunshine chat account Key
         */
        set(accountKey) {
            if (!TextUtils.isEmpty(accountKey)) {
                // Trimmed before storing, so "  abc " is saved as "abc". An all-whitespace key is
                // saved as empty, and later reads then fall back to the resource.
                setString(SUNSHINE_CHAT_ACCOUNT_KEY, accountKey!!.trim())
            }
        }


    /**
     * Reads return an empty string when no token is stored. Null or empty writes are ignored and
     * keep the previous token.
     */
    var sunshineChatPushToken: String?
        /**
         * @return the ZD Chat push token
         */
        get() {
            val iToken = this.sunshineChatPushTokenInternal
            return iToken
        }
        /**
         * Sets the ZD Chat push token
         */
        set(pushToken) {
            // Unlike the account key, the token is stored without trimming.
            if (pushToken != null && pushToken.takeIf { it.isNotEmpty() } != null) {
                setString(SUNSHINE_CHAT_PUSH_TOKEN, pushToken)
            }
        }

    /**
     * @return the stored Sunshine chat account key,
     * or the string resource value when none is stored
     */
    private val sunshineChatAccountKeyInternal: String?
        get() {
            // A stored key wins. The resource named by STRING_SUNSHINE_CHAT_ACCOUNT_KEY is read
            // only when the stored value is empty.
            val iAccountKey = getString(SUNSHINE_CHAT_ACCOUNT_KEY, "")
            return if (TextUtils.isEmpty(iAccountKey))
                TextFormatUtils.getStringResource(
                    context,
                    STRING_SUNSHINE_CHAT_ACCOUNT_KEY
                )
            else iAccountKey
        }

    /**
     * @return the Sunshine push token
     */
    private val sunshineChatPushTokenInternal: String?
        get() = getString(SUNSHINE_CHAT_PUSH_TOKEN, "")

    /**
     * Both values are kept in encrypted preferences, not plain ones.
     */
    override fun initSharedPreferences(context: Context, prefName: String): SharedPreferences {
        return initEncryptedPreferences(context, prefName)
    }

    companion object {

        /**
         * Sunshine chat account key
         */
        private const val SUNSHINE_CHAT_ACCOUNT_KEY =
            "via.rider.repository.SUNSHINE_CHAT_ACCOUNT_KEY"

        /**
         * String resource name of the Sunshine chat account key in case of production
         */
        private const val STRING_SUNSHINE_CHAT_ACCOUNT_KEY = "string_sunshine_chat_account_key"

        /**
         * String resource name of the Sunshine chat account key in case of sandbox
         */
        private const val STRING_SUNSHINE_CHAT_ACCOUNT_KEY_SANDBOX =
            "string_sunshine_chat_account_key_sandbox"

        /**
         * Key which identifies the device token used with the Zendesk chat library
         */
        private const val SUNSHINE_CHAT_PUSH_TOKEN = "via.rider.repository.ZD_CHAT_PUSH_TOKEN"

        private const val SUNSHINE_CHAT_PREFS = "via.rider.repository.SUNSHINE_CHAT_PREFS"
    }
}
