/*
 * Binding adapters that hand the data binding library's change listener for either two-way
 * attribute, viewModelAttr or viewModelLiveDataAttr, to the view, which calls it after each new
 * view model LiveData.
 */
package via.smvvm;

import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingListener;

/**
 * Binding adapters of {@link DataBindingView}'s two-way view model attribute.
 */
public interface BaseViewBindingInterface {

    @BindingAdapter("viewModelAttrChanged")
    default void setViewModelAttrChanged(DataBindingView<?, ?> view, InverseBindingListener listener) {
        view.setViewModelAttrChanged(listener);
    }

    @BindingAdapter("viewModelLiveDataAttrChanged")
    default void setViewModelLiveDataAttrChanged(DataBindingView<?, ?> view, InverseBindingListener listener) {
        // Both attributes fill the view's single listener slot, so whichever adapter runs last
        // wins.
        view.setViewModelAttrChanged(listener);
    }
}
