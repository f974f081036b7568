package via.rider.infra.frontend.interceptors

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import org.json.JSONObject
import via.rider.infra.logging.ViaLogger

/**
 * Logs each request as a curl command. Header, query and JSON body values named in [valuesToHide]
 * are masked; JSON bodies are pretty-printed unless the URL contains one of [urlToNotBeautify].
 */
class CurlLoggerInterceptor(
    private val valuesToHide: List<String>,
    private val urlToNotBeautify: List<String>,
) : Interceptor {
    private val logger = ViaLogger.getLogger(CurlLoggerInterceptor::class.java)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        logger.debug(toCurl(request))
        return chain.proceed(request)
    }

    private fun hidden(name: String) = valuesToHide.any { it.equals(name, ignoreCase = true) }

    private fun toCurl(request: Request): String {
        val url = request.url.newBuilder().apply {
            request.url.queryParameterNames.filter(::hidden).forEach { setQueryParameter(it, MASK) }
        }.build()
        val curl = StringBuilder("curl -X ").append(request.method)
        request.headers.forEach { (name, value) ->
            curl.append(" -H \"").append(name).append(": ").append(if (hidden(name)) MASK else value).append('"')
        }
        body(request)?.let { curl.append(" -d '").append(it).append('\'') }
        return curl.append(" \"").append(url).append('"').toString()
    }

    private fun body(request: Request): String? {
        val body = request.body ?: return null
        // A one-shot or duplex body can be written only once, and that write belongs to the call.
        if (body.isOneShot() || body.isDuplex()) return null
        val text = Buffer().also { body.writeTo(it) }.readUtf8()
        val json = runCatching { JSONObject(text) }.getOrNull() ?: return text
        mask(json)
        val url = request.url.toString()
        return if (urlToNotBeautify.any { url.contains(it) }) json.toString() else json.toString(2)
    }

    private fun mask(json: JSONObject) {
        json.keys().forEach { key ->
            val value = json.opt(key)
            if (value is JSONObject) mask(value) else if (hidden(key)) json.put(key, MASK)
        }
    }

    private companion object {
        const val MASK = "***"
    }
}
