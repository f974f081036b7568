/*
 * For POST requests, reads the whole body and parses it as a JSON object. It fills in client
 * details, city id, rider service flag and sub-services, then writes the object back as a new
 * application/json body before the chain proceeds. Each POST is handled inside a Sentry
 * transaction named after the interceptor and tagged with the URL's encoded path. Requests with an
 * empty or unknown-length body, or a body that can't be parsed, are forwarded with their original
 * body.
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
import via.rider.account.data_manager.AccountManager
import via.rider.features.city.CityManager
import via.rider.features.subservices.module.SubServiceModuleProvider
import via.rider.infra.logging.ViaLogger
import via.rider.util.ClientUtil
import java.io.IOException

/**
 * Adds client details, city, service flag and sub-services to the JSON body of POST requests
 * when they are not already present.
 */
class RequestBodyParamsInterceptor @Inject constructor(
    private val objectMapper: ObjectMapper,
    private val accountManager: AccountManager,
    private val clientUtil: ClientUtil,
    private val cityManager: CityManager,
) : Interceptor {
    private val logger = ViaLogger.getLogger(RequestBodyParamsInterceptor::class.java)

    /**
     * The chain always proceeds exactly once, with either the rebuilt request or the untouched
     * original. Only POST requests are rebuilt; GET, PUT and other methods are never inspected.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        val modifiedRequest =
            if (isPostRequest(originalRequest)) {
                runWithSentryTransaction(originalRequest) {
                    modifyRequestBody(originalRequest)
                }
            } else {
                originalRequest
            }

        return chain.proceed(modifiedRequest)
    }

    /**
     * The finally block finishes the transaction even when the execution throws. The execution's
     * result is returned unchanged.
     */
    private fun <T> runWithSentryTransaction(
        request: Request,
        execution: () -> T,
    ): T {
        val span = Sentry.startTransaction("RequestBodyParamsInterceptor", request.url.encodedPath)
        return try {
            execution.invoke()
        } finally {
            span.finish()
        }
    }

    private fun isPostRequest(request: Request): Boolean {
        return request.method.equals("post", ignoreCase = true)
    }

    /**
     * OkHttp reports -1 for an unknown length, so both unknown-length and zero-length bodies fall
     * through to the error log and keep the original request.
     */
    private fun modifyRequestBody(originalRequest: Request): Request {
        val url = originalRequest.url.toString()

        originalRequest.body?.let { body ->
            if (body.contentLength() > 0) {
                val modifiedBody = addInformationToRequestBody(body)
                return originalRequest
                    .newBuilder()
                    .method(originalRequest.method, modifiedBody)
                    .build()
            }
        }

        logger.error("no request body; url: $url")
        return originalRequest
    }

    /**
     * If the parsed JSON is not an object, the cast throws and the catch returns the original
     * body. For example, a body of "[1,2]" parses to an array node, the cast fails, and the
     * request goes out as it was. On success the content type is always application/json, whatever
     * the original type was.
     */
    private fun addInformationToRequestBody(originalBody: RequestBody): RequestBody {
        return try {
            val bodyString = readRequestBody(originalBody)
            val bodyObjectNode =
                objectMapper.readTree(bodyString)
                    as ObjectNode

            // Each step fills only absent keys, so values the caller already put in the body take
            // precedence over these defaults.
            addClientDetailsInformation(bodyObjectNode)
            addCityInformation(bodyObjectNode)
            addServiceFlagInformation(bodyObjectNode)
            addSubServicesInformation(bodyObjectNode)

            bodyObjectNode
                .toString()
                .toRequestBody("application/json".toMediaType())
        } catch (
            @Suppress("TooGenericExceptionCaught", "SwallowedException") error: Exception,
        ) {
            logger.error("failed to add the additional params to the body:\n$originalBody", error)
            originalBody
        }
    }

    private fun addClientDetailsInformation(bodyObjectNode: ObjectNode) {
        setNodeIfMissing(bodyObjectNode, "client_details") {
            clientUtil.details
        }
    }

    private fun addServiceFlagInformation(bodyObjectNode: ObjectNode) {
        setNodeIfMissing(bodyObjectNode, "rider_service_flag") {
            // When the account data holds no value yet, the flag is written as 0.
            val response = accountManager.getData().value
            if (response != null) {
                response.serverProvider
            } else {
                0
            }
        }
    }

    private fun addCityInformation(bodyObjectNode: ObjectNode) {
        setNodeIfMissing(bodyObjectNode, "city_id") {
            cityManager.getCurrentCityId()
        }
    }

    private fun addSubServicesInformation(bodyObjectNode: ObjectNode) {
        // Unlike the other keys, an explicit JSON null is also replaced here. For example,
        // {"sub_services": null} gets filled, but {"city_id": null} keeps its null.
        setNodeIfMissingOrNull(bodyObjectNode, "sub_services") {
            SubServiceModuleProvider
                .locator
                .subServiceUseCase
                .execute()
        }
    }

    /**
     * The value lambda runs only when the key is absent, so the account, city and client lookups
     * are skipped entirely for keys the caller already supplied.
     */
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

    private fun setNodeIfMissingOrNull(
        bodyObjectNode: ObjectNode,
        key: String,
        value: () -> Any?,
    ) {
        if (!bodyObjectNode.contains(key) || bodyObjectNode[key].isNull) {
            bodyObjectNode.set<JsonNode>(
                key,
                objectMapper.valueToTree(value.invoke()),
            )
        }
    }

    /**
     * Copies the entire body into an in-memory buffer and decodes it as UTF-8.
     */
    @Throws(IOException::class)
    private fun readRequestBody(body: RequestBody): String {
        val buffer = Buffer()
        body.writeTo(buffer)
        return buffer.readUtf8()
    }
}
