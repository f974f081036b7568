/*
 * Uses the Retrofit Invocation tag on each request to find the interface method that made the
 * call. Only methods annotated with WhoAmIRequired are processed, inside a Sentry transaction. For
 * a POST with a non-empty body, the body is parsed as a JSON object. The rider's credentials are
 * added under "whos_asking" unless the user is JWT-authenticated or the key is already present.
 * Other methods, empty bodies and parse failures leave the request unchanged.
 */
package via.rider.frontend.interceptors

import javax.inject.Inject
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.module.kotlin.contains
import io.sentry.Sentry
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer
import retrofit2.Invocation
import via.rider.account.AccountRepository
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.frontend.WhoAmIRequired
import via.rider.infra.logging.ViaLogger
import java.io.IOException

/**
 * Adds the rider's credentials ("whos_asking") to the JSON body of POST requests
 * made by methods annotated with [WhoAmIRequired], unless the user is JWT-authenticated.
 */
class WhoAmIPostInterceptor @Inject constructor(
    private val objectMapper: ObjectMapper,
    private val accountRepository: AccountRepository,
    private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
) : Interceptor {
    private val logger = ViaLogger.getLogger(WhoAmIPostInterceptor::class.java)

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // Requests that Retrofit did not build carry no Invocation tag. whoAmIRequired then
        // returns false, so they pass unchanged.
        val invocation = originalRequest.tag(Invocation::class.java)
        val modifiedRequest =
            if (whoAmIRequired(invocation)) {
                val span =
                    Sentry.startTransaction(
                        "whoAmIPostInterceptor",
                        originalRequest.url.encodedPath,
                    )
                modifyRequest(originalRequest).also {
                    span.finish()
                }
            } else {
                originalRequest
            }
        return chain.proceed(modifiedRequest)
    }

    @Throws(IOException::class)
    private fun modifyRequest(originalRequest: Request): Request {
        val requestMethod = originalRequest.method
        val url = originalRequest.url.toString()
        // The method is checked only after the annotation, so an annotated GET still opens a
        // transaction but is returned unchanged.
        return if (!requestMethod.equals("post", ignoreCase = true)) {
            originalRequest
        } else {
            val body = originalRequest.body
            // A length of -1 (unknown) or 0 is treated as no body: the request is logged and kept
            // as it was.
            if (body != null && body.contentLength() > 0) {
                val modifiedBody = addInformationToRequestBody(url, body)
                originalRequest
                    .newBuilder()
                    .method(originalRequest.method, modifiedBody)
                    .build()
            } else {
                logger.error("no request body; url: $url")
                originalRequest
            }
        }
    }

    private fun addInformationToRequestBody(
        url: String,
        originalBody: RequestBody,
    ): RequestBody {
        return try {
            val bodyString = readRequestBody(originalBody)

            val bodyObjectNode =
                objectMapper.readTree(bodyString)
                    as ObjectNode
            // Even when the user is JWT-authenticated, the body is still parsed and re-serialized
            // as application/json, with no fields added. If this check throws, the catch returns
            // the original body.
            if (!isUserJwtAuthenticatedUseCase.execute()) {
                addWhoAmIInformation(bodyObjectNode, url)
            }
            bodyObjectNode
                .toString()
                .toRequestBody("application/json".toMediaType())
        } catch (
            @Suppress("TooGenericExceptionCaught", "SwallowedException") error: Exception,
        ) {
            logger.error("failed to add the rider's credentials to the body:\n$originalBody", error)
            originalBody
        }
    }

    private fun addWhoAmIInformation(
        bodyObjectNode: ObjectNode,
        url: String,
    ) {
        // Absent credentials become null here, which leads only to an info log. The body is then
        // rebuilt without "whos_asking".
        val whoAmI = accountRepository.getCredentials().orElse(null)
        if (whoAmI != null) {
            // A "whos_asking" value the caller already supplied is kept as it is.
            setNodeIfMissing(bodyObjectNode, "whos_asking") {
                whoAmI
            }
        } else {
            logger.info("no credentials to add to POST request; url: $url")
        }
    }

    private fun setNodeIfMissing(
        bodyObjectNode: ObjectNode,
        key: String,
        value: () -> Any?,
    ) {
        if (!bodyObjectNode.contains(key)) {
            bodyObjectNode.set<JsonNode>(
                key,
                objectMapper.valueToTree(value.invoke()),
            )
        }
    }

    @Throws(IOException::class)
    private fun readRequestBody(body: RequestBody): String {
        val buffer = Buffer()
        body.writeTo(buffer)
        return buffer.readUtf8()
    }

    /**
     * The annotation is read from the reflected interface method itself. A null invocation or
     * method therefore yields false.
     */
    private fun whoAmIRequired(invocation: Invocation?): Boolean {
        val method = invocation?.method()
        return method != null &&
            method.getAnnotation(WhoAmIRequired::class.java) != null
    }
}
