/*
 * Abstract binding base for the timetable view. It holds the line selection view and the idle live
 * data, and leaves setIdleLiveData to the generated subclass.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.pubtrans.PublicTransportLineSelectionView;
import via.rider.viewmodel.IdleViewModel;

/**
 * Views and variable of public_transportation_timetable_view: the timetable (line selection) view,
 * bound to the idle view model's live data.
 */
public abstract class PublicTransportTimetableViewBinding extends ViewDataBinding {
    @NonNull
    public final PublicTransportLineSelectionView timetableView;

    @Bindable
    protected MutableLiveData<IdleViewModel> idleLiveData;

    protected PublicTransportTimetableViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
            PublicTransportLineSelectionView timetableView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.timetableView = timetableView;
    }

    public abstract void setIdleLiveData(@Nullable MutableLiveData<IdleViewModel> idleLiveData);

    /**
     * setViewModel is an alias that forwards to setIdleLiveData. Both names therefore store the
     * same variable, and setViewModel behaves however the subclass setter does.
     */
    public void setViewModel(@Nullable MutableLiveData<IdleViewModel> viewModel) {
        setIdleLiveData(viewModel);
    }
}
