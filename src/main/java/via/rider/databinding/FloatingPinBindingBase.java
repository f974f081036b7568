/*
 * Abstract base that keeps the floating pin's three views and its live-data variable. Subclasses
 * decide what setFloatingPinLiveData does. setViewModel forwards to that setter and getViewModel
 * returns the field, so both names reach the same variable. getPinView returns the primary pin
 * image and never the secondary one.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.components.PickupDropoffFloatingBubble;
import via.rider.viewmodel.FloatingPinViewModel;

/**
 * Views and variable of layout_floating_pin_view: the address bubble over the pin image and its
 * shadow image. FloatingPinView sets the variable as viewModel and moves the pin as pinView.
 */
public abstract class FloatingPinBindingBase extends ViewDataBinding {
    @NonNull
    public final ImageView pinImageView;
    @NonNull
    public final ImageView secondaryPinImageView;
    @NonNull
    public final PickupDropoffFloatingBubble floatingBubble;

    /**
     * getViewModel reads this field directly, so it returns a value given to setViewModel only if
     * the subclass setter stores it in this field.
     */
    @Bindable
    protected MutableLiveData<FloatingPinViewModel> floatingPinLiveData;

    /**
     * _localFieldCount tells ViewDataBinding how many observed fields to track; the views are
     * taken in this order, so the subclass must pass them in this order too.
     */
    protected FloatingPinBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView pinImageView, ImageView secondaryPinImageView, PickupDropoffFloatingBubble floatingBubble) {
        super(_bindingComponent, _root, _localFieldCount);
        this.pinImageView = pinImageView;
        this.secondaryPinImageView = secondaryPinImageView;
        this.floatingBubble = floatingBubble;
    }

    public abstract void setFloatingPinLiveData(@Nullable MutableLiveData<FloatingPinViewModel> floatingPinLiveData);

    @NonNull
    public ImageView getPinView() {
        // Returns pinImageView, not secondaryPinImageView, so any caller that moves the pin moves
        // only the primary image.
        return pinImageView;
    }

    @Nullable
    public MutableLiveData<FloatingPinViewModel> getViewModel() {
        return floatingPinLiveData;
    }

    /**
     * Only forwards, so calling it does whatever the subclass's setFloatingPinLiveData does,
     * including any rebind request.
     */
    public void setViewModel(@Nullable MutableLiveData<FloatingPinViewModel> viewModel) {
        setFloatingPinLiveData(viewModel);
    }
}
