/*
 * Checks every response from the configured server and turns failures into IOExceptions, logging
 * each one to analytics. The flow is: transport failures are logged with status 0 and rethrown.
 * Successful bodies must start with a JSON object. For unsuccessful ones, the full body is read
 * and then passed to auth-error handling. After that, it is parsed into a FrontendException and an
 * APIError, which becomes the thrown exception's cause. Auth-error handling follows the same rules
 * as LegacyErrorInterceptor, but it works on a body string read earlier.
 */
package via.rider.frontend.interceptors

import javax.inject.Inject
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.Locale
import kotlin.text.Charsets
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import via.rider.account.data_manager.AccountManager
import via.rider.analytics.UserEngagementTracking
import via.rider.common.ConnectivityChecker
import via.rider.features.common.analytics.AnalyticsEventFactory
import via.rider.features.delete_account.repository.DeleteAccountRepository
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.frontend.error.AuthError
import via.rider.frontend.error.ErrorParser
import via.rider.frontend.error.FrontendException
import via.rider.infra.frontend.error.APIError
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.AccessibilityUtils
import via.rider.managers.BaseServerSettings
import via.rider.repository.AuthErrorRepository
import via.rider.repository.IsInLogoutFlowRepository

class NewErrorInterceptor @Inject constructor(
    private val assertNetworkConnectedUseCase: ConnectivityChecker,
    private val settingsManager: BaseServerSettings,
    private val isInLogoutFlowRepository: IsInLogoutFlowRepository,
    private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
    private val authErrorRepository: AuthErrorRepository,
) : Interceptor {
    private val logger: ViaLogger = ViaLogger.getLogger(NewErrorInterceptor::class.java)

    /**
     * Works only on the string, so it can run after intercept has closed the response. Bodies that
     * are not JSON end here silently, whatever the status code.
     */
    private fun handleAuthErrorIfRequired(apiPath: String, responseCode: Int, responseBody: String) {
        if (isUserJwtAuthenticatedUseCase()) {
            return
        }

        val jsonObject = try {
            JSONObject(responseBody)
        } catch (e: Exception) {
            return
        }

        if ((responseCode == 500 || responseCode == 403 || responseCode == 401) &&
            jsonObject.has("error") &&
            jsonObject.get("error") == "AuthError"
        ) {
            if (!isLoggedIn()) {
                return
            }

            if (isChangePasswordError(jsonObject)) {
                return
            }
            // Server returned AuthError for a logged-in user.
            val errorMessage =
                if (jsonObject.has("errorMessage")) jsonObject.get("errorMessage").toString() else null

            val message =
                if (jsonObject.has("message")) jsonObject.get("message").toString() else null

            val authError = AuthError(message, errorMessage)

            DeleteAccountRepository.getInstance().deleteAccount()
            authErrorRepository.setAuthError(authError)

            // apiPath is the full request URL as passed by intercept, not only the encoded path.
            CoroutineScope(Dispatchers.Default).launch {
                redirectAfterAuthError(apiPath, this@NewErrorInterceptor)
            }
        }
    }

    private fun isChangePasswordError(jsonObject: JSONObject): Boolean {
        return try {
            val errorType = jsonObject.getString("errorType")
            errorType.contains("IncorrectIdentificationDetailsError", ignoreCase = true)
        } catch (e: Exception) {
            false
        }
    }

    private fun isLoggedIn(): Boolean = AccountManager.getInstance().getData().accountResponse?.riderAccount != null

    private fun isViaRequest(request: Request): Boolean {
        // A case-insensitive prefix match against the configured base URL. Requests to any other
        // host skip every check after the failure logging.
        return request.url.toString().startsWith(settingsManager.getServerBaseUrl(), ignoreCase = true)
    }

    private fun logRequestErrorToAnalytics(
        sentTs: Long,
        encodedPath: String,
        httpStatus: Int,
        exception: Throwable?,
        apiError: APIError?,
        frontendException: FrontendException?
    ) {
        // No analytics are sent while a logout is in progress, for transport and server errors
        // alike.
        if (isInLogoutFlowRepository.isInLogoutFlow()) {
            return
        }

        // If apiError is null or has an empty message, the event carries the literal text null.
        val message: String = if (apiError?.message.isNullOrEmpty()) "null" else apiError!!.message!!
        val frontendErrorMsg = when {
            (apiError?.frontendError.isNullOrEmpty()) -> null
            else -> apiError!!.frontendError
        }
        // A frontendError wins. Otherwise, if proceed threw a SocketTimeoutException, apiError is
        // null and the reason is Timeout. A parsed server error without a frontendError gives
        // Other.
        val failureReason = frontendErrorMsg ?: when {
            (apiError == null && exception is SocketTimeoutException) -> "Timeout"
            else -> "Other"
        }

        // Transport failures have no APIError, so they are logged with an empty uuid.
        val apiErrorUuid = if (apiError != null) apiError.uuid else ""

        // True exactly when an APIError exists, which only happens on the server-error path of
        // intercept.
        val isTranslated = when (apiError != null) {
            true -> true
            false -> false
        }

        // The primary errorType is preferred, and the alternative is used only when the primary is
        // null.
        val errorTypeOnServer =
            frontendException?.errorType ?: frontendException?.errorTypeAlternative

        UserEngagementTracking.trackEvent(
            AnalyticsEventFactory.createApiErrorEvent(
                encodedPath,
                isTranslated,
                message,
                exception,
                null,
                httpStatus,
                failureReason,
                errorTypeOnServer,
                sentTs,
                apiErrorUuid,
                null,
                null,
                AccessibilityUtils.isVoiceOverEnabled()
            )
        )
    }

    private fun peekResponseBody(
        response: Response,
        limitBytes: Long = 0L,
    ): String {
        // Time is measured only for the verbose log line below.
        val mark = TimeSource.Monotonic.markNow()
        val responseBody =
            if (limitBytes == 0L) {
                response.peekBody(Long.MAX_VALUE)
            } else {
                response.peekBody(limitBytes)
            }
        val contentType = response.header("Content-Type")?.toMediaTypeOrNull()
        val charset = contentType?.charset(Charsets.UTF_8) ?: Charsets.UTF_8
        val bufferedSource = responseBody.source()
        // peekBody fills its own buffer up front, so reading that buffer returns the copied text
        // and leaves the original body untouched.
        val buffer = bufferedSource.buffer
        // With a byte limit, the copy can end mid-character, so the tail of the string may not
        // decode cleanly.
        val stringText = buffer.readString(charset)
        val executionTime = mark.elapsedNow()
        logger.verbose("peekResponseBody(); path: ${response.request.url.encodedPath}; limitBytes: $limitBytes; consumed string length: ${stringText.length}; executionTime: ${executionTime.inWholeMilliseconds}ms")
        return stringText
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // The connectivity check runs before the timestamp is taken and before anything is sent.
        assertNetworkConnectedUseCase.ensureConnected()
        val sentTimeStamp = System.currentTimeMillis()
        val pathSegment = chain.request().url.encodedPath

        val response = try {
            chain.proceed(chain.request())
        } catch (e: Throwable) {
            // Status 0 and the thrown exception mark a transport failure. The exception is
            // rethrown unchanged after logging.
            logRequestErrorToAnalytics(sentTimeStamp, pathSegment, 0, e, null, null)
            throw e
        }

        if (!isViaRequest(chain.request())) {
            return response
        }

        // Only 64 bytes are copied at first, keeping the JSON check cheap for large successful
        // bodies.
        val responseBodyUtf8Partial = peekResponseBody(response, PARTIAL_BODY_PEEK_BYTES)

        if (response.isSuccessful) {
            // Example: a body of spaces followed by { passes. A page starting with < is logged in
            // full, closed and turned into an IOException.
            if (!responseBodyUtf8Partial.trim().startsWith("{")) {
                logger.error(String.format(Locale.getDefault(), "Response is not JSON object: %s", peekResponseBody(response)))
                response.close()
                throw IOException("Response is not JSON object")
            }

            return response
        }

        // The full body is copied before close because the caller receives an exception, not this
        // response. code stays readable after close.
        val responseBodyUtf8 = peekResponseBody(response)
        response.close()
        // Auth handling runs before the blank check, although a blank body always returns early
        // there because it is not JSON.
        handleAuthErrorIfRequired(
            chain.request().url.toString(),
            response.code,
            responseBodyUtf8
        )
        // An empty error body cannot be parsed, so the status and path are reported instead.
        if (responseBodyUtf8.isBlank()) {
            throw IOException("HTTP ${response.code} with empty body: $pathSegment")
        }

        val frontendException =
            ErrorParser.parseError(responseBodyUtf8, FrontendException::class.java)
        val apiError = ErrorParser.parseNetworkError(pathSegment, responseBodyUtf8, frontendException)
        logRequestErrorToAnalytics(sentTimeStamp, pathSegment, response.code, null, apiError, frontendException)
        
        // The APIError is passed as the cause, so callers see every server error as an IOException
        // whose message comes from the parsed error.
        throw IOException(apiError.message, apiError)
    }

    companion object {
        private const val PARTIAL_BODY_PEEK_BYTES = 64L
    }
}
