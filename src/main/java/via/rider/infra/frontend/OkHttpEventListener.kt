/*
 * An OkHttp EventListener that records a CallState for each event it overrides. Each state goes
 * into one synchronized WeakHashMap keyed by the call's Request, and getLastState reads it back
 * when a failure is reported. An entry disappears once its Request is no longer strongly held
 * elsewhere.
 */
package via.rider.infra.frontend

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.Collections
import java.util.WeakHashMap
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

/** Remembers, per request, the last phase its call reached, so a failure can say where it stopped. */
class OkHttpEventListener : EventListener() {
    /**
     * Overwrites any earlier state for the same request, so only the latest event remains.
     */
    private fun mark(call: Call, state: CallState) {
        states[call.request()] = state
    }

    override fun callStart(call: Call) = mark(call, CallState.CALL_START)
    override fun dnsStart(call: Call, domainName: String) = mark(call, CallState.DNS_START)
    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) = mark(call, CallState.CONNECT_START)
    override fun secureConnectStart(call: Call) = mark(call, CallState.SECURE_CONNECT_START)
    /**
     * Records the same state as connectEnd, so a call that stops after the TLS handshake reads as
     * CONNECT_END.
     */
    override fun secureConnectEnd(call: Call, handshake: Handshake?) = mark(call, CallState.CONNECT_END)
    override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) = mark(call, CallState.CONNECT_END)
    override fun connectionAcquired(call: Call, connection: Connection) = mark(call, CallState.CONNECTION_ACQUIRED)
    override fun requestHeadersStart(call: Call) = mark(call, CallState.REQUEST_HEADERS_START)
    override fun requestBodyStart(call: Call) = mark(call, CallState.REQUEST_BODY_START)
    /**
     * When the request has a body, requestBodyStart then replaces REQUEST_END with
     * REQUEST_BODY_START.
     */
    override fun requestHeadersEnd(call: Call, request: Request) = mark(call, CallState.REQUEST_END)
    override fun responseHeadersStart(call: Call) = mark(call, CallState.RESPONSE_HEADERS_START)
    /**
     * Records RESPONSE_HEADERS_START again, so the state stays there until the body starts.
     */
    override fun responseHeadersEnd(call: Call, response: Response) = mark(call, CallState.RESPONSE_HEADERS_START)
    override fun responseBodyStart(call: Call) = mark(call, CallState.RESPONSE_BODY_START)
    override fun callEnd(call: Call) = mark(call, CallState.CALL_END)
    /**
     * This is the state a failure report reads for a call that failed with an IOException.
     */
    override fun callFailed(call: Call, ioe: IOException) = mark(call, CallState.CALL_FAILED)
    override fun canceled(call: Call) = mark(call, CallState.CANCELED)

    /**
     * Every listener instance shares this map, so the static getter can read states written by any
     * of them.
     */
    companion object {
        /** Keyed by the request, which Retrofit's call and OkHttp's call share. */
        private val states: MutableMap<Request, CallState> = Collections.synchronizedMap(WeakHashMap())

        // Null when no event was recorded for this request or its entry has been cleared.
        @JvmStatic
        fun getLastState(request: Request): CallState? = states[request]
    }
}
