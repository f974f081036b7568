/*
 * Abstract data binding for the floating pickup/dropoff bubble. It holds the five views and the
 * view model live data variable. A subclass must supply setViewModel and the binding logic; this
 * class only stores the references.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.CustomTextView;
import via.rider.viewmodel.FloatingPinViewModel;

/**
 * Views and variable of pickup_dropoff_floating_bubble_layout: the bubble (id addressBubble) that
 * TalkBack announces as a button, its labels and the inverse address text.
 */
public abstract class PickupDropoffFloatingBubbleBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout llPickupDropoffFloatingBubbleContainer;
    @NonNull
    public final ConstraintLayout addressBubbleLayout;
    @NonNull
    public final CustomTextView addressLabel;
    @NonNull
    public final CustomTextView distance;
    @NonNull
    public final TextView txtInverseAddress;

    /**
     * Protected so the subclass can write it; getViewModel returns the stored reference, which may
     * be null.
     */
    @Bindable
    protected MutableLiveData<FloatingPinViewModel> viewModel;

    /**
     * Arguments go straight to ViewDataBinding; the five views are stored as given, with no null
     * check here.
     */
    protected PickupDropoffFloatingBubbleBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ConstraintLayout llPickupDropoffFloatingBubbleContainer, ConstraintLayout addressBubbleLayout,
            CustomTextView addressLabel, CustomTextView distance, TextView txtInverseAddress) {
        super(_bindingComponent, _root, _localFieldCount);
        this.llPickupDropoffFloatingBubbleContainer = llPickupDropoffFloatingBubbleContainer;
        this.addressBubbleLayout = addressBubbleLayout;
        this.addressLabel = addressLabel;
        this.distance = distance;
        this.txtInverseAddress = txtInverseAddress;
    }

    public abstract void setViewModel(@Nullable MutableLiveData<FloatingPinViewModel> viewModel);

    @Nullable
    public MutableLiveData<FloatingPinViewModel> getViewModel() {
        return viewModel;
    }
}
