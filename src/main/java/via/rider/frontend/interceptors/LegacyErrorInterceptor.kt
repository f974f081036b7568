/*
 * Inspects 401, 403 and 500 responses for sessions not authenticated by JWT. When a JSON body
 * reports an AuthError for a logged-in rider whose errorType is not
 * IncorrectIdentificationDetailsError, it deletes the local account, records the error in
 * AuthErrorRepository and starts handleAuthErrorAsync on a background coroutine. The body is read
 * through a peek, so the response returned to the caller is the same object and can still be read.
 */
package via.rider.frontend.interceptors

import java.io.IOException
import java.nio.charset.Charset
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Interceptor
import okhttp3.Response
import okio.BufferedSource
import okio.ByteString.Companion.decodeHex
import okio.Options
import org.json.JSONException
import org.json.JSONObject
import via.rider.account.data_manager.AccountManager
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.delete_account.repository.DeleteAccountRepository
import via.rider.frontend.error.AuthError
import via.rider.repository.AuthErrorRepository

class LegacyErrorInterceptor(
    private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
    private val authErrorRepository: AuthErrorRepository,
) : Interceptor {
    companion object {
        /**
         * Order matters to Okio's select: an option listed after one that is its own prefix can
         * never match, so longer marks must come before shorter ones. The index of each entry must
         * also match its branch in readBomAsCharset.
         */
        private val UNICODE_BOMS =
            Options.of(
                "efbbbf".decodeHex(), // UTF-8
                "feff".decodeHex(), // UTF-16BE
                "fffe0000".decodeHex(), // UTF-32LE
                "0000feff".decodeHex(), // UTF-32BE
                "fffe".decodeHex(), // UTF-16LE
            )

        @Throws(IOException::class)
        private fun BufferedSource.readBomAsCharset(default: Charset): Charset {
            // select consumes the matched mark, so the string read afterwards starts past it. -1
            // means no option matched and no bytes were consumed.
            return when (select(UNICODE_BOMS)) {
                -1 -> default
                0 -> Charsets.UTF_8
                1 -> Charsets.UTF_16BE
                2 -> Charsets.UTF_32LE
                3 -> Charsets.UTF_32BE
                4 -> Charsets.UTF_16LE
                else -> throw AssertionError()
            }
        }
    }

    private fun isChangePasswordError(jsonObject: JSONObject): Boolean {
        // A missing errorType makes getString throw, and any exception here yields false, so such
        // errors go on to full auth-error handling.
        return try {
            val errorType = jsonObject.getString("errorType")
            errorType.contains("IncorrectIdentificationDetailsError", ignoreCase = true)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * True only when the shared AccountManager data holds an account response with a non-null
     * rider account.
     */
    private fun isLoggedIn(): Boolean = AccountManager.getInstance().getData().accountResponse?.riderAccount != null

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())

        // Only sessions without a JWT are handled here
        if (isUserJwtAuthenticatedUseCase()) {
            return response
        }

        if (response.code == 401 || response.code == 403 || response.code == 500) {
            // peek() reads ahead without consuming the real body, so the response returned below
            // is still readable from the start.
            val source = response.body!!.source().peek()
            // Only JSONException is caught, so an IOException from reading the peeked body leaves
            // intercept.
            try {
                val contentType = response.body!!.contentType()
                // The Content-Type charset parameter is used, falling back to UTF-8. A byte-order
                // mark in the body then overrides it.
                val charset = contentType?.charset(Charsets.UTF_8) ?: Charsets.UTF_8
                val charsetFromBom = source.readBomAsCharset(charset)
                val r = source.readString(charsetFromBom)
                val jsonObject = JSONObject(r)

                // get returns Any and == calls equals, so only a value equal to the string
                // AuthError matches.
                if (jsonObject.has("error") && jsonObject.get("error") == "AuthError") {
                    if (!isLoggedIn()) {
                        return response
                    }

                    if (isChangePasswordError(jsonObject)) {
                        return response
                    }
                    // Server returned AuthError for a logged-in user.
                    val errorMessage =
                        if (jsonObject.has("errorMessage")) jsonObject.get("errorMessage").toString() else null

                    val message =
                        if (jsonObject.has("message")) jsonObject.get("message").toString() else null

                    val authError = AuthError(message, errorMessage)

                    // Account deletion and storing the error both run on the OkHttp thread before
                    // the coroutine is launched.
                    DeleteAccountRepository.getInstance().deleteAccount()
                    authErrorRepository.setAuthError(authError)

                    // The coroutine is not awaited, so the response is returned while
                    // handleAuthErrorAsync may still be running.
                    CoroutineScope(Dispatchers.Default).launch {
                        handleAuthErrorAsync(chain, this@LegacyErrorInterceptor)
                    }
                }
            } catch (e: JSONException) {
                // Body is not JSON; the response is passed through unchanged
            }
        }
        return response
    }
}
