package via.rider.interfaces

import android.os.Bundle
import com.google.android.gms.common.ConnectionResult

/** An activity told when the application's Google API client connects or fails to. */
interface GoogleApiConnectionListener {
    fun onGoogleApiConnected(bundle: Bundle?)
    fun onGoogleApiConnectionFailed(connectionResult: ConnectionResult)
}
