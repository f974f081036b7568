/*
 * Abstract binding base for the map toolbar layout. It holds twelve views and the toolbar
 * view-model live data, and leaves setViewModel to the generated subclass. The constructor
 * parameters are in alphabetical order of field name. A subclass must pass the views in exactly
 * that order, because most of them share the ImageView type and a swapped pair would still
 * compile.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.ToolbarProfilePaymentView;
import via.rider.viewmodel.ToolbarViewModel;

/**
 * Views and variable of layout_map_toolbar: the menu button (id menuDrawer) with its badge, the
 * profile and payment view, the action icons, and the in-ride header row.
 */
public abstract class ToolbarViewBinding extends ViewDataBinding {
    @NonNull
    public final ImageView addressesToggle;
    @NonNull
    public final ImageView cancelProposalButton;
    @NonNull
    public final ImageView closeAddressSuggestionsButton;
    @NonNull
    public final ImageView inRideDoIcon;
    @NonNull
    public final TextView inRideHeader;
    @NonNull
    public final ImageView inRideMenuIcon;
    @NonNull
    public final TextView inRideSubHeader;
    @NonNull
    public final LinearLayout inRideView;
    @NonNull
    public final ImageView menuButton;
    @NonNull
    public final ToolbarProfilePaymentView profilePaymentView;
    /**
     * Typed as a plain View, so only View operations such as visibility are available without a
     * cast.
     */
    @NonNull
    public final View toolbarBadge;
    @NonNull
    public final ImageView wavButton;

    /**
     * Subclasses read this field directly; this class exposes only setViewModel.
     */
    @Bindable
    protected MutableLiveData<ToolbarViewModel> mViewModel;

    /**
     * Each view argument is assigned to the final field of the same name, so the views stay fixed
     * for the binding's lifetime.
     */
    protected ToolbarViewBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView addressesToggle,
            ImageView cancelProposalButton, ImageView closeAddressSuggestionsButton, ImageView inRideDoIcon,
            TextView inRideHeader, ImageView inRideMenuIcon, TextView inRideSubHeader, LinearLayout inRideView,
            ImageView menuButton, ToolbarProfilePaymentView profilePaymentView, View toolbarBadge, ImageView wavButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.addressesToggle = addressesToggle;
        this.cancelProposalButton = cancelProposalButton;
        this.closeAddressSuggestionsButton = closeAddressSuggestionsButton;
        this.inRideDoIcon = inRideDoIcon;
        this.inRideHeader = inRideHeader;
        this.inRideMenuIcon = inRideMenuIcon;
        this.inRideSubHeader = inRideSubHeader;
        this.inRideView = inRideView;
        this.menuButton = menuButton;
        this.profilePaymentView = profilePaymentView;
        this.toolbarBadge = toolbarBadge;
        this.wavButton = wavButton;
    }

    /**
     * The generated subclass implements this and decides whether a new value also schedules a
     * rebind.
     */
    public abstract void setViewModel(@Nullable MutableLiveData<ToolbarViewModel> viewModel);
}
