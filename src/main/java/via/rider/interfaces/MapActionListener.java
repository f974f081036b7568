/*
 * Callbacks for map interactions: cancelling, and opening a location picker with pickup and
 * dropoff.
 */
package via.rider.interfaces;

import android.view.View;

import via.rider.activities.RiderActivity;

public interface MapActionListener {

    void onCancel();

    void showLocationPicker(RiderActivity activity, String pickupLocation, String dropOffLocation, boolean enablePoi, View mapView, String source);
}
