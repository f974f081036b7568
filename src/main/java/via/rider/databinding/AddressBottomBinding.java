/*
 * Declares the abstract binding for the address bottom sheet. It exposes the sheet view and a
 * setter for the addresses view model live data. AddressBottomLayoutBinding is the concrete
 * subclass that builds it.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.GenericBottomSheetView;
import via.rider.viewmodel.AddressesViewModel;

/**
 * View and variable of address_bottom_layout: the bottom sheet that AddressBottomView fills.
 */
public abstract class AddressBottomBinding extends ViewDataBinding {
    @NonNull
    public final GenericBottomSheetView bottomSheetView;

    /**
     * Bindable and null until a subclass stores a value through the setter below.
     */
    @Bindable
    protected MutableLiveData<AddressesViewModel> mAddressesViewModel;

    protected AddressBottomBinding(Object _bindingComponent, View _root, int _localFieldCount,
            GenericBottomSheetView bottomSheetView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bottomSheetView = bottomSheetView;
    }

    /**
     * Each concrete binding decides how to store the live data; the subclass shown keeps it and
     * binds nothing from it.
     */
    public abstract void setAddressesViewModel(@Nullable MutableLiveData<AddressesViewModel> addressesViewModel);
}
