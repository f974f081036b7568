/*
 * Abstract data binding for the POI selection layout. It stores the ten views found by the
 * generated subclass and three bindable variables that the subclass writes through its setters.
 * Unlike the floating bubble binding, it offers no getters, so the variables are reachable only
 * from subclass code or this package.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.CustomButton;
import via.rider.components.components.PoiLoadingView;
import via.rider.features.accessible_poi.viewmodel.AccessiblePoiViewModel;
import via.rider.features.poi.viewmodel.PoiViewModel;
import via.rider.viewmodel.AddressesViewModel;

/**
 * Views and variables of poi_selection_layout: the POI details (type, title, description, link and
 * accessibility buttons), the loading view and the confirm button.
 */
public abstract class PoiSelectionBinding extends ViewDataBinding {
    /**
     * Typed as plain View, so any view class fits this id.
     */
    @NonNull
    public final View poiAccessibilityButton;
    @NonNull
    public final CustomButton poiConfirmButton;
    @NonNull
    public final TextView poiDescription;
    @NonNull
    public final LinearLayout poiDescriptionContainer;
    @NonNull
    public final LinearLayout poiDetailsContainer;
    @NonNull
    public final TextView poiLinkButton;
    @NonNull
    public final PoiLoadingView poiLoadingView;
    @NonNull
    public final LinearLayout poiSelectionMain;
    @NonNull
    public final TextView poiTitle;
    @NonNull
    public final TextView poiTypeName;

    /**
     * Bindable fields, protected with no getter; only the AddressesViewModel arrives wrapped in
     * MutableLiveData, the other two as plain objects.
     */
    @Bindable
    protected AccessiblePoiViewModel mAccessiblePoiViewModel;
    @Bindable
    protected MutableLiveData<AddressesViewModel> mAddressesViewModel;
    @Bindable
    protected PoiViewModel mPoiViewModel;

    /**
     * Passes the binding component, root and observed-field count to ViewDataBinding, then stores
     * the ten views as given.
     */
    protected PoiSelectionBinding(Object _bindingComponent, View _root, int _localFieldCount,
            View poiAccessibilityButton, CustomButton poiConfirmButton, TextView poiDescription,
            LinearLayout poiDescriptionContainer, LinearLayout poiDetailsContainer, TextView poiLinkButton,
            PoiLoadingView poiLoadingView, LinearLayout poiSelectionMain, TextView poiTitle, TextView poiTypeName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.poiAccessibilityButton = poiAccessibilityButton;
        this.poiConfirmButton = poiConfirmButton;
        this.poiDescription = poiDescription;
        this.poiDescriptionContainer = poiDescriptionContainer;
        this.poiDetailsContainer = poiDetailsContainer;
        this.poiLinkButton = poiLinkButton;
        this.poiLoadingView = poiLoadingView;
        this.poiSelectionMain = poiSelectionMain;
        this.poiTitle = poiTitle;
        this.poiTypeName = poiTypeName;
    }

    /**
     * Abstract, like the two setters below; each accepts null, and the subclass supplies the body.
     */
    public abstract void setAccessiblePoiViewModel(@Nullable AccessiblePoiViewModel accessiblePoiViewModel);

    /**
     * Takes the live data itself, matching the field's MutableLiveData type.
     */
    public abstract void setAddressesViewModel(@Nullable MutableLiveData<AddressesViewModel> addressesViewModel);

    public abstract void setPoiViewModel(@Nullable PoiViewModel poiViewModel);
}
