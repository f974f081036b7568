/*
 * Abstract base that keeps the public-transport line details selection view and the idle view
 * model's live-data variable. bindViewModel is an alias that forwards to the subclass's
 * setIdleLiveData, so what it stores or rebinds depends on that subclass.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.pubtrans.linedetails.PublicTransportLineDetailsSelectionView;
import via.rider.viewmodel.IdleViewModel;

/**
 * Views and variable of public_transportation_line_details_view: the line details selection view,
 * bound to the idle view model's live data.
 */
public abstract class LineDetailsSelectionBindingBase extends ViewDataBinding {
    @NonNull
    public final PublicTransportLineDetailsSelectionView lineDetailsView;

    /**
     * Nothing in this class assigns this field; only a subclass's setIdleLiveData can set it.
     */
    @Bindable
    protected MutableLiveData<IdleViewModel> idleLiveData;

    /**
     * _localFieldCount goes to ViewDataBinding to size observed-field tracking; the single view
     * comes from the subclass.
     */
    protected LineDetailsSelectionBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            PublicTransportLineDetailsSelectionView lineDetailsView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.lineDetailsView = lineDetailsView;
    }

    public abstract void setIdleLiveData(@Nullable MutableLiveData<IdleViewModel> idleLiveData);

    /**
     * Forwards unchanged, null included, so callers can use either name and get the same effect.
     */
    public void bindViewModel(@Nullable MutableLiveData<IdleViewModel> idleLiveData) {
        setIdleLiveData(idleLiveData);
    }
}
