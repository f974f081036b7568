package via.rider.features.payments.providers

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Resumes the CreditGuard deal request with the processor's answer. */
class CreditGuardCallback(private val continuation: CancellableContinuation<String>) : Callback<String> {
    override fun onResponse(call: Call<String>, response: Response<String>) {
        if (!continuation.isActive) return
        val body = response.body()
        if (response.isSuccessful && body != null) continuation.resume(body)
        else continuation.resumeWithException(IOException("CreditGuard deal failed: ${response.code()}"))
    }

    override fun onFailure(call: Call<String>, t: Throwable) {
        if (continuation.isActive) continuation.resumeWithException(t)
    }
}
