/*
 * Declares the abstract binding for the manual selection screen. It keeps the title, location and
 * description texts, the selections list, the close and action buttons and the root layout as
 * final fields, each set once by the constructor. The view model's live data sits in a protected
 * bindable field that subclasses read and write.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.viewmodel.AddressesViewModel;

/**
 * Views and variable of manual_selection_layout: the titles, the list of manual selections, the
 * close and action buttons, bound to the addresses view model's live data.
 */
public abstract class AddressesBindingBase extends ViewDataBinding {
    @NonNull
    public final ImageView btnClose;
    @NonNull
    public final CustomButton actionButton;
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final RecyclerView rvManualSelections;
    @NonNull
    public final CustomTextView tvDescription;
    @NonNull
    public final CustomTextView tvLocationName;
    @NonNull
    public final CustomTextView tvLocationTypeTitle;
    @NonNull
    public final CustomTextView tvTitle;

    /**
     * Bindable so generated code can signal changes to it; null until a subclass assigns it.
     */
    @Bindable
    protected MutableLiveData<AddressesViewModel> mViewModel;

    /**
     * Several arguments share the CustomTextView type, so swapping two of them still compiles but
     * binds the wrong view. Callers must keep this exact order.
     */
    protected AddressesBindingBase(Object _bindingComponent, View _root, int _localFieldCount, ImageView btnClose,
            CustomButton actionButton, RelativeLayout rootLayout, RecyclerView rvManualSelections,
            CustomTextView tvDescription, CustomTextView tvLocationName, CustomTextView tvLocationTypeTitle,
            CustomTextView tvTitle) {
        // The first three arguments go unchanged to ViewDataBinding; the rest are stored under
        // their own names.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnClose = btnClose;
        this.actionButton = actionButton;
        this.rootLayout = rootLayout;
        this.rvManualSelections = rvManualSelections;
        this.tvDescription = tvDescription;
        this.tvLocationName = tvLocationName;
        this.tvLocationTypeTitle = tvLocationTypeTitle;
        this.tvTitle = tvTitle;
    }
}
