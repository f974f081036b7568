package via.rider.interfaces;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/** An activity that wants to hear when the application's shared GoogleApiClient connects or fails to. */
public interface GoogleApiConnectionListener {
    void onGoogleApiConnected(Bundle bundle);

    void onGoogleApiConnectionFailed(ConnectionResult result);
}
