package via.rider.frontend.interceptors

import okhttp3.Interceptor
import via.rider.ViaRiderApplication
import via.rider.frontend.interceptors.mock.MockInterceptor

/** The mock interceptor of the app's client, on the application context. */
class MocksInterceptor : Interceptor by MockInterceptor(ViaRiderApplication.getInstance())
