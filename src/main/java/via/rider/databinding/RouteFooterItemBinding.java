package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hinwech.neumunster.R;

import via.rider.components.CustomTextView;

/**
 * Binding for list_item_multileg_route_footer. rootLayout is kept private and is exposed only
 * through getRoot.
 */
public final class RouteFooterItemBinding implements ViewBinding {

    @NonNull
    public final LinearLayout pricingLayout;

    @NonNull
    public final PriceRowBinding llPublicTransportPrice;

    @NonNull
    public final ImageView routeLegIcon;

    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final CustomTextView tvDisclaimer;

    @NonNull
    public final CustomTextView tvRequestedTitle;

    @NonNull
    public final PriceRowBinding llViaPrice;

    @NonNull
    public final View supportItemTopDivider;

    @NonNull
    public final PriceRowBinding llTotalPrice;

    /**
     * The argument order differs from the field order. The three PriceRowBinding arguments come as
     * public transport, total, then via. Swapping them compiles but puts prices in the wrong rows.
     */
    private RouteFooterItemBinding(@NonNull LinearLayout linearLayoutRootLayout, @NonNull ImageView imageViewRouteLegIcon, @NonNull LinearLayout linearLayoutPricingLayout, @NonNull PriceRowBinding priceRowBindingPublicTransportPriceRow, @NonNull PriceRowBinding priceRowBindingTotalPriceRow, @NonNull PriceRowBinding priceRowBindingViaPriceRow, @NonNull View viewSupportItemTopDivider, @NonNull CustomTextView customTextViewTvDisclaimer, @NonNull CustomTextView customTextViewTvRequestedTitle) {
        this.rootLayout = linearLayoutRootLayout;
        this.routeLegIcon = imageViewRouteLegIcon;
        this.pricingLayout = linearLayoutPricingLayout;
        this.llPublicTransportPrice = priceRowBindingPublicTransportPriceRow;
        this.llTotalPrice = priceRowBindingTotalPriceRow;
        this.llViaPrice = priceRowBindingViaPriceRow;
        this.supportItemTopDivider = viewSupportItemTopDivider;
        this.tvDisclaimer = customTextViewTvDisclaimer;
        this.tvRequestedTitle = customTextViewTvRequestedTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootLayout;
    }

    @NonNull
    public static RouteFooterItemBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // Inflating with attachToParent set to false still uses viewGroup to build the layout
        // params. The view is attached afterwards only when z is true, and in that case viewGroup
        // must be non-null.
        View viewInflate = layoutInflater.inflate(R.layout.list_item_multileg_route_footer, viewGroup, false);
        if (z) {
            viewGroup.addView(viewInflate);
        }
        return bind(viewInflate);
    }

    @NonNull
    public static RouteFooterItemBinding bind(@NonNull View view) {
        // i always holds the ID currently being looked up, so the exception names the first
        // required view that is missing. When several are absent, the order of these lookups
        // decides which one is reported.
        int i = R.id.ivRouteLegIcon;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.ivRouteLegIcon);
        if (imageView != null) {
            i = R.id.llPricingLayout;
            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.llPricingLayout);
            if (linearLayout != null) {
                i = R.id.llPublicTransportPrice;
                View viewFindChildViewById = ViewBindings.findChildViewById(view, R.id.llPublicTransportPrice);
                if (viewFindChildViewById != null) {
                    PriceRowBinding priceRowBindingBind = PriceRowBinding.bind(viewFindChildViewById);
                    i = R.id.llTotalPrice;
                    View viewFindChildViewById2 = ViewBindings.findChildViewById(view, R.id.llTotalPrice);
                    if (viewFindChildViewById2 != null) {
                        PriceRowBinding priceRowBindingBind2 = PriceRowBinding.bind(viewFindChildViewById2);
                        i = R.id.llViaPrice;
                        View viewFindChildViewById3 = ViewBindings.findChildViewById(view, R.id.llViaPrice);
                        if (viewFindChildViewById3 != null) {
                            PriceRowBinding priceRowBindingBind3 = PriceRowBinding.bind(viewFindChildViewById3);
                            i = R.id.supportItemTopDivider;
                            View viewFindChildViewById4 = ViewBindings.findChildViewById(view, R.id.supportItemTopDivider);
                            if (viewFindChildViewById4 != null) {
                                i = R.id.tvDisclaimer;
                                CustomTextView customTextView = (CustomTextView) ViewBindings.findChildViewById(view, R.id.tvDisclaimer);
                                if (customTextView != null) {
                                    i = R.id.tvRequestedTitle;
                                    CustomTextView customTextView2 = (CustomTextView) ViewBindings.findChildViewById(view, R.id.tvRequestedTitle);
                                    if (customTextView2 != null) {
                                        // The root view itself must be a LinearLayout, otherwise
                                        // this cast fails.
                                        return new RouteFooterItemBinding((LinearLayout) view, imageView, linearLayout, priceRowBindingBind, priceRowBindingBind2, priceRowBindingBind3, viewFindChildViewById4, customTextView, customTextView2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any required child is missing. getResourceName turns the numeric ID into a
        // readable resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
