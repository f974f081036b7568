/*
 * Abstract base for the generated binding of the timetable bottom layout. It holds the bottom
 * sheet view and the live-data variable, and each subclass decides how setViewModel stores the
 * value. getViewModel reads the protected field directly, so it returns whatever the subclass
 * setter last stored, or null before any call.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.GenericBottomSheetView;
import via.rider.viewmodel.IdleViewModel;

/**
 * View and variable of public_transportation_timetable_bottom_layout: the bottom sheet that shows
 * the timetable or the line details.
 */
public abstract class PublicTransportTimetableBottomViewBinding extends ViewDataBinding {
    @NonNull
    public final GenericBottomSheetView genericBottomSheet;

    @Bindable
    protected MutableLiveData<IdleViewModel> mViewModel;

    /**
     * _localFieldCount is passed through to ViewDataBinding, which sizes its tracking of observed
     * fields from it.
     */
    protected PublicTransportTimetableBottomViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
            GenericBottomSheetView genericBottomSheet) {
        super(_bindingComponent, _root, _localFieldCount);
        this.genericBottomSheet = genericBottomSheet;
    }

    public abstract void setViewModel(@Nullable MutableLiveData<IdleViewModel> viewModel);

    @Nullable
    public MutableLiveData<IdleViewModel> getViewModel() {
        return mViewModel;
    }
}
