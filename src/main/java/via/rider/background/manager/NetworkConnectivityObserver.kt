/*
 * Exposes whether the device has internet as a Flow of booleans, driven by a ConnectivityManager
 * network callback.
 */
package via.rider.background.manager

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/** Whether the device has an internet connection: the current state first, then each change. */
class NetworkConnectivityObserver @Inject constructor(@ApplicationContext private val context: Context) {
    fun observeConnectivity(): Flow<Boolean> = callbackFlow {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        // Reads the active network again on each call, so after one network is lost the result
        // still reflects any other network that stays active.
        fun isConnected() = manager.getNetworkCapabilities(manager.activeNetwork)
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // The request only matches networks with internet capability, so true is sent
                // directly.
                trySend(true)
            }

            override fun onLost(network: Network) {
                trySend(isConnected())
            }
        }
        // Sends the current state before registering, so a collector gets a value even if no
        // callback ever fires.
        trySend(isConnected())
        manager.registerNetworkCallback(
            NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), callback
        )
        // Keeps the flow open until collection stops, then unregisters the callback. The
        // distinctUntilChanged that follows collapses repeated equal values.
        awaitClose { manager.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()
}
