package via.rider.infra.frontend

import java.util.concurrent.ConcurrentHashMap
import retrofit2.Call
import retrofit2.Retrofit

/**
 * Holds the Retrofit client of the legacy requests (set up once by NetworkAdapter.initNetwork), the
 * API interfaces made from it and the middleware that turns failures into APIErrors.
 */
class APIManager private constructor(private val retrofit: Retrofit, val middleware: NetworkResponseMiddleware) {
    private val apis = ConcurrentHashMap<Class<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> getApi(type: Class<T>): T = apis.getOrPut(type) { retrofit.create(type) } as T

    fun getLastStateForCall(call: Call<*>): CallState? = OkHttpEventListener.getLastState(call.request())

    companion object {
        @Volatile
        private var instance: APIManager? = null

        @JvmStatic
        fun init(retrofit: Retrofit, middleware: NetworkResponseMiddleware) {
            instance = APIManager(retrofit, middleware)
        }

        @JvmStatic
        fun getInstance(): APIManager = checkNotNull(instance) { "NetworkAdapter.initNetwork was not called" }
    }
}
