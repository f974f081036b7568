package via.rider.databinding;

import androidx.databinding.InverseBindingListener;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.components.CustomMapView;
import via.rider.viewmodel.BookingMarkersViewModel;

/**
 * Two-way binding of the map's booking-markers view model: the value goes into the map, and the
 * listener lets the binding copy the map's value back into its live data.
 */
public interface MapViewBindingInterface {
    default void setBookingMarkersViewModel(CustomMapView view, MutableLiveData<BookingMarkersViewModel> viewModel) {
        view.setBookingMarkersViewModel(viewModel);
    }

    default void setBookingMarkersAttrChanged(CustomMapView view, InverseBindingListener listener) {
        view.setBookingMarkersAttrChanged(listener);
    }
}
