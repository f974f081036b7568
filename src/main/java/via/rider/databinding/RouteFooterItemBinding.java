/*
 * Binds the views of the route footer list-item layout to typed fields. inflate builds the layout,
 * optionally attaches it, and hands the root to bind. bind looks up every required child by id and
 * builds the binding only when all of them are found. The three price rows are wrapped in
 * PriceRowBinding, so their inner views are reached through nested bindings. The constructor is
 * private, so inflate and bind are the only ways to obtain an instance.
 */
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

public final class RouteFooterItemBinding implements ViewBinding {

    @NonNull
    public final LinearLayout pricingLayout;

    @NonNull
    public final PriceRowBinding llPublicTransportPrice;

    @NonNull
    public final ImageView routeLegIcon;

    /**
     * Private, unlike the child fields, and exposed only through getRoot; it is the same view that
     * was passed to bind.
     */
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
     * The parameter order differs from the field declaration order; bind passes its arguments in
     * this constructor order, so both must change together.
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
    public static RouteFooterItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot set to false still uses parent to build the layout params.
        // The view is attached afterwards only when attachToParent is true, and in that case
        // parent must be non-null.
        View root = inflater.inflate(R.layout.list_item_multileg_route_footer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs whether or not the view was attached, and its lookups search only the subtree
        // under root, so attaching to parent does not affect what it finds.
        return bind(root);
    }

    @NonNull
    public static RouteFooterItemBinding bind(@NonNull View view) {
        // id always holds the ID currently being looked up, so the exception names the first
        // required view that is missing. When several are absent, the order of these lookups
        // decides which one is reported.
        int id = R.id.ivRouteLegIcon;
        // Each cast to a concrete type throws ClassCastException, not the NullPointerException
        // below, when a view carries the right id but has another type.
        ImageView routeLegIcon = (ImageView) ViewBindings.findChildViewById(view, R.id.ivRouteLegIcon);
        if (routeLegIcon != null) {
            id = R.id.llPricingLayout;
            LinearLayout pricingLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.llPricingLayout);
            if (pricingLayout != null) {
                id = R.id.llPublicTransportPrice;
                View publicTransportPriceView = ViewBindings.findChildViewById(view, R.id.llPublicTransportPrice);
                if (publicTransportPriceView != null) {
                    // Each price row is bound as soon as it is found, before the next lookup. A
                    // nested bind therefore runs even when a later view turns out to be missing
                    // and the outer bind throws.
                    PriceRowBinding publicTransportPrice = PriceRowBinding.bind(publicTransportPriceView);
                    id = R.id.llTotalPrice;
                    View totalPriceView = ViewBindings.findChildViewById(view, R.id.llTotalPrice);
                    if (totalPriceView != null) {
                        PriceRowBinding totalPrice = PriceRowBinding.bind(totalPriceView);
                        id = R.id.llViaPrice;
                        View viaPriceView = ViewBindings.findChildViewById(view, R.id.llViaPrice);
                        if (viaPriceView != null) {
                            PriceRowBinding viaPrice = PriceRowBinding.bind(viaPriceView);
                            id = R.id.supportItemTopDivider;
                            View supportItemTopDivider = ViewBindings.findChildViewById(view, R.id.supportItemTopDivider);
                            if (supportItemTopDivider != null) {
                                id = R.id.tvDisclaimer;
                                CustomTextView tvDisclaimer = (CustomTextView) ViewBindings.findChildViewById(view, R.id.tvDisclaimer);
                                if (tvDisclaimer != null) {
                                    id = R.id.tvRequestedTitle;
                                    CustomTextView tvRequestedTitle = (CustomTextView) ViewBindings.findChildViewById(view, R.id.tvRequestedTitle);
                                    if (tvRequestedTitle != null) {
                                        // view itself is cast to LinearLayout only after every
                                        // lookup succeeds, so the root must be a LinearLayout or a
                                        // ClassCastException is thrown at this last step.
                                        return new RouteFooterItemBinding((LinearLayout) view, routeLegIcon, pricingLayout, publicTransportPrice, totalPrice, viaPrice, supportItemTopDivider, tvDisclaimer, tvRequestedTitle);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached whenever any lookup returned null. For example, if tvDisclaimer is absent, id
        // still holds R.id.tvDisclaimer, and getResourceName turns it into its full
        // package:type/entry name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
