/*
 * Bridges the address finder's error callback into a coroutine by resuming the waiting
 * continuation with the reported throwable.
 */
package via.rider.features.home_search_screen.usecase

import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import via.rider.model.AddressEntity
import via.rider.util.address.finder.internal.AddressFinderErrorListener

internal class ResolveAddressCallback(
   private val continuation: CancellableContinuation<AddressEntity>
) : AddressFinderErrorListener {
   override fun onError(e: Throwable?) {
      continuation.resumeWithException(e!!)
   }
}
