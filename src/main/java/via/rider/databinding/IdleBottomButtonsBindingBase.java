/*
 * Abstract base that keeps the idle screen's bottom views: origin and destination buttons with
 * their layouts, the pick-up and drop-off location layouts and the out-of-zone layout, plus the
 * live-data variable. A subclass builds the views and passes them to the constructor, and it also
 * decides what setIdleButtonsLiveData does.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.CustomButton;
import via.rider.viewmodel.IdleBottomButtonsViewModel;

/**
 * Views and variable of layout_idle_bottom_buttons_view: the set-origin and set-destination buttons
 * with their layouts, and the out-of-zone layout.
 */
public abstract class IdleBottomButtonsBindingBase extends ViewDataBinding {
    @NonNull
    public final CustomButton destinationButton;
    @NonNull
    public final LinearLayout destinationLayout;
    @NonNull
    public final CustomButton originButton;
    @NonNull
    public final LinearLayout originLayout;
    @NonNull
    public final LinearLayout llDropOffLocation;
    @NonNull
    public final LinearLayout outOfZoneLayout;
    @NonNull
    public final LinearLayout llPickUpLocation;

    /**
     * Nothing in this class reads or writes this field; only a subclass's setIdleButtonsLiveData
     * can give it a value.
     */
    @Bindable
    protected MutableLiveData<IdleBottomButtonsViewModel> idleButtonsLiveData;

    /**
     * Seven views of the same few types come in a fixed order, so a subclass that swaps two
     * LinearLayout arguments still compiles but fills the wrong fields.
     */
    protected IdleBottomButtonsBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            CustomButton destinationButton, LinearLayout destinationLayout, CustomButton originButton,
            LinearLayout originLayout, LinearLayout llDropOffLocation, LinearLayout outOfZoneLayout,
            LinearLayout llPickUpLocation) {
        super(_bindingComponent, _root, _localFieldCount);
        this.destinationButton = destinationButton;
        this.destinationLayout = destinationLayout;
        this.originButton = originButton;
        this.originLayout = originLayout;
        this.llDropOffLocation = llDropOffLocation;
        this.outOfZoneLayout = outOfZoneLayout;
        this.llPickUpLocation = llPickUpLocation;
    }

    /**
     * Subclasses implement this setter; whether it stores the field or asks for a rebind depends
     * on them.
     */
    public abstract void setIdleButtonsLiveData(@Nullable MutableLiveData<IdleBottomButtonsViewModel> idleButtonsLiveData);
}
