/*
 * Throws an IOException that wraps a NoConnectivityException with a localized message when the
 * device reports no connection; otherwise it returns silently.
 */
package via.rider.common

import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import android.content.Context
import hinwech.neumunster.R
import java.io.IOException
import via.rider.infra.frontend.error.NoConnectivityException
import via.rider.infra.utils.ConnectivityUtils

class ConnectivityChecker @Inject constructor(@ApplicationContext private val context: Context) {
    @Throws(IOException::class)
    fun ensureConnected() {
        if (!ConnectivityUtils.isConnected(context))
            // Wrapped in IOException so callers that handle I/O errors also catch it.
            throw IOException(NoConnectivityException(context.getString(R.string.no_connection_error)))
    }
}
