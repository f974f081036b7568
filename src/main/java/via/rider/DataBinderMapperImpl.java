/*
 * Resolves data-binding objects for this module's layouts. layoutIdToBindingId first turns a
 * layout resource id into a small binding id from 1 to 38. getDataBinder then switches on that id,
 * checks that the root view's tag is the expected "layout/<name>_0" string and constructs the
 * matching binding class. getLayoutId runs the reverse path from a tag string to a layout id
 * through LayoutTagLookup, and convertBrIdToString names binding variable ids through BrIdLookup.
 * Layouts not listed here yield null or 0, so the caller can look them up elsewhere, such as in
 * the mappers returned by collectDependencies.
 */
package via.rider;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import hinwech.neumunster.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import via.rider.databinding.ActivityConsentTypesBinding;
import via.rider.databinding.AddressBottomLayoutBinding;
import via.rider.databinding.BookingFlowHeaderBinding;
import via.rider.databinding.BubbleLiveEtaWindowBinding;
import via.rider.databinding.ConsentManagerIntroActivityBinding;
import via.rider.databinding.ConsentManagerIntroViewBindingImpl;
import via.rider.databinding.EmailNotVerifiedComponentLayoutBinding;
import via.rider.databinding.ExpenseCodeMandatoryViewNewBinding;
import via.rider.databinding.FloatingPinBinding;
import via.rider.databinding.IdleBottomButtonsBinding;
import via.rider.databinding.LayoutBookingFlowBinding;
import via.rider.databinding.LayoutImmediatePrebookingShadowViewBinding;
import via.rider.databinding.LayoutMapToolbarBinding;
import via.rider.databinding.LayoutProposalsPreschedulingViewBinding;
import via.rider.databinding.LayoutSuggestionsItemNewBinding;
import via.rider.databinding.LayoutToggleWithTextBinding;
import via.rider.databinding.LineDetailsSelectionBinding;
import via.rider.databinding.MapActivityLayoutBookingFlowBinding;
import via.rider.databinding.ManualSelectionLayoutBinding;
import via.rider.databinding.MultiLegBottomLayoutBinding;
import via.rider.databinding.MultiLegViewBinding;
import via.rider.databinding.PickupDropoffFloatingBubbleLayoutBinding;
import via.rider.databinding.PlaceMarkerBinding;
import via.rider.databinding.PlaceMarkerBubbleBinding;
import via.rider.databinding.PlaceMarkerLargeRectBinding;
import via.rider.databinding.PlaceMarkerSmallRectBinding;
import via.rider.databinding.PoiSelectionLayoutBinding;
import via.rider.databinding.PrivacySettingItemBinding;
import via.rider.databinding.ProfileBinding;
import via.rider.databinding.ProposalPickupMarkerBinding;
import via.rider.databinding.PublicTransportationTimetableBottomLayoutBinding;
import via.rider.databinding.RideMapLayoutBinding;
import via.rider.databinding.SelectedPlaceMarkerBinding;
import via.rider.databinding.TicketButtonNewLayoutBinding;
import via.rider.databinding.TimeTableBinding;
import via.rider.databinding.TripSupportButtonLayoutBinding;
import via.rider.databinding.TripSupportButtonLayoutNewBinding;
import via.rider.databinding.ViewPublicTransportModalBinding;

/**
 * Three tables must be kept in step: the tag to layout id map, the layout id to binding id array
 * and the switch cases. Adding a layout needs an entry in each, and a layout whose binding takes a
 * View array also needs a branch in the array overload of getDataBinder.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps each layout id to a binding id and is filled once in the static block below.
     * SparseIntArray.get returns 0 for an absent key, and no layout is given 0, so a result above
     * 0 means the layout belongs to this mapper.
     */
    private static final SparseIntArray layoutIdToBindingId;

    // Maps layout tags ("layout/<name>_0") to their layout resource ids.
    private static class LayoutTagLookup {
        /**
         * An initial capacity of 38 becomes a table of 64 whose resize threshold of 48 holds all
         * 38 entries, so filling it never rehashes. Being a nested holder, it is initialized only
         * when getLayoutId first reads it.
         */
        static final HashMap<String, Integer> layoutTagToId = new HashMap<>(38);

        static {
            // The key strings here and the literals compared in getDataBinder are separate copies
            // of the same tag. A spelling change must be made in both, or getLayoutId and
            // getDataBinder will accept different tags for one layout.
            layoutTagToId.put("layout/activity_consent_types_0", R.layout.activity_consent_types);
            // activity_map is listed under its layout name even though getDataBinder builds
            // RideMapLayoutBinding for it. Every lookup goes by layout name, never by binding
            // class name.
            layoutTagToId.put("layout/activity_map_0", R.layout.activity_map);
            layoutTagToId.put("layout/address_bottom_layout_0", R.layout.address_bottom_layout);
            layoutTagToId.put("layout/bubble_live_eta_window_0", R.layout.bubble_live_eta_window);
            layoutTagToId.put("layout/consent_manager_intro_activity_0", R.layout.consent_manager_intro_activity);
            layoutTagToId.put("layout/consent_manager_intro_view_0", R.layout.consent_manager_intro_view);
            layoutTagToId.put("layout/email_not_verified_component_layout_0", R.layout.email_not_verified_component_layout);
            layoutTagToId.put("layout/expense_code_mandatory_view_new_0", R.layout.expense_code_mandatory_view_new);
            layoutTagToId.put("layout/layout_booking_flow_0", R.layout.layout_booking_flow);
            layoutTagToId.put("layout/layout_floating_pin_view_0", R.layout.layout_floating_pin_view);
            layoutTagToId.put("layout/layout_idle_bottom_buttons_view_0", R.layout.layout_idle_bottom_buttons_view);
            layoutTagToId.put("layout/layout_immediate_prebooking_shadow_view_0", R.layout.layout_immediate_prebooking_shadow_view);
            layoutTagToId.put("layout/layout_map_toolbar_0", R.layout.layout_map_toolbar);
            layoutTagToId.put("layout/layout_proposals_prescheduling_view_0", R.layout.layout_proposals_prescheduling_view);
            layoutTagToId.put("layout/layout_suggestions_item_new_0", R.layout.layout_suggestions_item_new);
            layoutTagToId.put("layout/layout_toggle_with_text_0", R.layout.layout_toggle_with_text);
            layoutTagToId.put("layout/manual_selection_layout_0", R.layout.manual_selection_layout);
            layoutTagToId.put("layout/map_activity_layout_booking_flow_0", R.layout.map_activity_layout_booking_flow);
            layoutTagToId.put("layout/multi_leg_bottom_layout_0", R.layout.multi_leg_bottom_layout);
            layoutTagToId.put("layout/multi_leg_view_0", R.layout.multi_leg_view);
            layoutTagToId.put("layout/pickup_dropoff_floating_bubble_layout_0", R.layout.pickup_dropoff_floating_bubble_layout);
            layoutTagToId.put("layout/place_marker_0", R.layout.place_marker);
            layoutTagToId.put("layout/place_marker_bubble_0", R.layout.place_marker_bubble);
            layoutTagToId.put("layout/place_marker_large_rect_0", R.layout.place_marker_large_rect);
            layoutTagToId.put("layout/place_marker_small_rect_0", R.layout.place_marker_small_rect);
            layoutTagToId.put("layout/poi_selection_layout_0", R.layout.poi_selection_layout);
            layoutTagToId.put("layout/privacy_setting_item_0", R.layout.privacy_setting_item);
            layoutTagToId.put("layout/profile_0", R.layout.profile);
            layoutTagToId.put("layout/proposal_pickup_marker_0", R.layout.proposal_pickup_marker);
            layoutTagToId.put("layout/proposals_header_0", R.layout.proposals_header);
            layoutTagToId.put("layout/public_transportation_line_details_view_0", R.layout.public_transportation_line_details_view);
            layoutTagToId.put("layout/public_transportation_timetable_bottom_layout_0", R.layout.public_transportation_timetable_bottom_layout);
            layoutTagToId.put("layout/public_transportation_timetable_view_0", R.layout.public_transportation_timetable_view);
            layoutTagToId.put("layout/selected_place_marker_0", R.layout.selected_place_marker);
            layoutTagToId.put("layout/ticket_button_new_layout_0", R.layout.ticket_button_new_layout);
            layoutTagToId.put("layout/trip_support_button_layout_0", R.layout.trip_support_button_layout);
            layoutTagToId.put("layout/trip_support_button_layout_new_0", R.layout.trip_support_button_layout_new);
            // The entries are ordered by layout name, the same order in which ids 1 to 38 are
            // handed out below.
            layoutTagToId.put("layout/view_public_transport_modal_0", R.layout.view_public_transport_modal);
        }
    }

    static {
        // Binding ids run from 1 to 38 in the order of the tag table above. A capacity of 38 lets
        // the array hold every entry without growing.
        SparseIntArray sparseIntArray = new SparseIntArray(38);
        // The local and the field name the same array, so the first put through sparseIntArray and
        // the later puts through layoutIdToBindingId all fill one table.
        layoutIdToBindingId = sparseIntArray;
        sparseIntArray.put(R.layout.activity_consent_types, 1);
        // Example: R.layout.activity_map maps to 2, and case 2 in getDataBinder returns
        // RideMapLayoutBinding for it.
        layoutIdToBindingId.put(R.layout.activity_map, 2);
        layoutIdToBindingId.put(R.layout.address_bottom_layout, 3);
        layoutIdToBindingId.put(R.layout.bubble_live_eta_window, 4);
        layoutIdToBindingId.put(R.layout.consent_manager_intro_activity, 5);
        layoutIdToBindingId.put(R.layout.consent_manager_intro_view, 6);
        layoutIdToBindingId.put(R.layout.email_not_verified_component_layout, 7);
        layoutIdToBindingId.put(R.layout.expense_code_mandatory_view_new, 8);
        layoutIdToBindingId.put(R.layout.layout_booking_flow, 9);
        layoutIdToBindingId.put(R.layout.layout_floating_pin_view, 10);
        layoutIdToBindingId.put(R.layout.layout_idle_bottom_buttons_view, 11);
        layoutIdToBindingId.put(R.layout.layout_immediate_prebooking_shadow_view, 12);
        layoutIdToBindingId.put(R.layout.layout_map_toolbar, 13);
        layoutIdToBindingId.put(R.layout.layout_proposals_prescheduling_view, 14);
        layoutIdToBindingId.put(R.layout.layout_suggestions_item_new, 15);
        layoutIdToBindingId.put(R.layout.layout_toggle_with_text, 16);
        layoutIdToBindingId.put(R.layout.manual_selection_layout, 17);
        layoutIdToBindingId.put(R.layout.map_activity_layout_booking_flow, 18);
        layoutIdToBindingId.put(R.layout.multi_leg_bottom_layout, 19);
        layoutIdToBindingId.put(R.layout.multi_leg_view, 20);
        layoutIdToBindingId.put(R.layout.pickup_dropoff_floating_bubble_layout, 21);
        layoutIdToBindingId.put(R.layout.place_marker, 22);
        layoutIdToBindingId.put(R.layout.place_marker_bubble, 23);
        layoutIdToBindingId.put(R.layout.place_marker_large_rect, 24);
        layoutIdToBindingId.put(R.layout.place_marker_small_rect, 25);
        layoutIdToBindingId.put(R.layout.poi_selection_layout, 26);
        layoutIdToBindingId.put(R.layout.privacy_setting_item, 27);
        layoutIdToBindingId.put(R.layout.profile, 28);
        layoutIdToBindingId.put(R.layout.proposal_pickup_marker, 29);
        layoutIdToBindingId.put(R.layout.proposals_header, 30);
        layoutIdToBindingId.put(R.layout.public_transportation_line_details_view, 31);
        layoutIdToBindingId.put(R.layout.public_transportation_timetable_bottom_layout, 32);
        layoutIdToBindingId.put(R.layout.public_transportation_timetable_view, 33);
        layoutIdToBindingId.put(R.layout.selected_place_marker, 34);
        layoutIdToBindingId.put(R.layout.ticket_button_new_layout, 35);
        layoutIdToBindingId.put(R.layout.trip_support_button_layout, 36);
        layoutIdToBindingId.put(R.layout.trip_support_button_layout_new, 37);
        // The largest id, 38, matches the last switch case. A new layout would take 39 and need
        // its own case, or getDataBinder would fall through to null for it.
        layoutIdToBindingId.put(R.layout.view_public_transport_modal, 38);
    }

    /**
     * Returns two other mappers, the androidx base adapters one and the via.smvvm one, whose
     * layouts are not in these tables. A new list and new mapper instances are made on every call.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        // A capacity of 2 matches the two mappers added below.
        ArrayList<DataBinderMapper> result = new ArrayList<>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new via.smvvm.DataBinderMapperImpl());
        return result;
    }

    /**
     * Handles a layout inflated with a single root view. Layout ids missing from
     * layoutIdToBindingId return null without reading the tag. Known ids need a non-null tag equal
     * to the expected string, or the call throws.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // An absent layout id gives 0 here, which skips straight to the final return null.
        int localizedLayoutId = layoutIdToBindingId.get(layoutId);
        if (localizedLayoutId > 0) {
            // The tag does not select the binding, because the id has already done so. It only
            // confirms that the view really matches that layout.
            Object tag = view.getTag();
            if (tag != null) {
                // Example: layoutId R.layout.profile gives 28. A tag of "layout/profile_0" returns
                // a new ProfileBinding, while "layout/profile_1" or any other value throws an
                // IllegalArgumentException that names profile and the received tag.
                switch (localizedLayoutId) {
                    case 1:
                        if ("layout/activity_consent_types_0".equals(tag)) {
                            // Case 1 shows the pattern every case follows: compare the tag with
                            // this layout's single literal and, on a match, return a new binding
                            // built from the component and the view. Otherwise throw with the
                            // layout name and the received tag.
                            return new ActivityConsentTypesBinding(component, view);
                        }
                        throw new IllegalArgumentException("The tag for activity_consent_types is invalid. Received: " + tag);
                    case 2:
                        if ("layout/activity_map_0".equals(tag)) {
                            // The binding for activity_map is RideMapLayoutBinding, not a class
                            // named after the layout, so search by the layout name to find this
                            // case.
                            return new RideMapLayoutBinding(component, view);
                        }
                        throw new IllegalArgumentException("The tag for activity_map is invalid. Received: " + tag);
                    case 3:
                        if ("layout/address_bottom_layout_0".equals(tag)) {
                            // Bindings whose constructor takes a View array get the single view
                            // wrapped in a one-element array. Ids 3, 7, 10, 11, 12, 19, 20, 32, 35
                            // and 37 are wrapped this way, and they are the only ids the array
                            // overload below turns into a binding.
                            return new AddressBottomLayoutBinding(component, new View[]{view});
                        }
                        throw new IllegalArgumentException("The tag for address_bottom_layout is invalid. Received: " + tag);
                    case 4:
                        if ("layout/bubble_live_eta_window_0".equals(tag)) {
                            return new BubbleLiveEtaWindowBinding(component, view);
                        }
                        throw new IllegalArgumentException("The tag for bubble_live_eta_window is invalid. Received: " + tag);
                    case 5:
                        if ("layout/consent_manager_intro_activity_0".equals(tag)) {
                            // consent_manager_intro_activity (5) and consent_manager_intro_view
                            // (6) are separate layouts with separate ids and binding classes.
                            return new ConsentManagerIntroActivityBinding(component, view);
                        }
                        throw new IllegalArgumentException("The tag for consent_manager_intro_activity is invalid. Received: " + tag);
                    case 6:
                        if ("layout/consent_manager_intro_view_0".equals(tag)) {
                            // The layout consent_manager_intro_view maps to
                            // ConsentManagerIntroViewBindingImpl.
                            return new ConsentManagerIntroViewBindingImpl(component, view);
                        }
                        throw new IllegalArgumentException("The tag for consent_manager_intro_view is invalid. Received: " + tag);
                    case 7:
                        if ("layout/email_not_verified_component_layout_0".equals(tag)) {
                            // email_not_verified_component_layout is one of the array-based
                            // bindings, so id 7 also appears in the array overload.
                            return new EmailNotVerifiedComponentLayoutBinding(component, new View[]{view});
                        }
                        throw new IllegalArgumentException("The tag for email_not_verified_component_layout is invalid. Received: " + tag);
                    case 8:
                        if ("layout/expense_code_mandatory_view_new_0".equals(tag)) {
                            return new ExpenseCodeMandatoryViewNewBinding(component, view);
                        }
                        throw new IllegalArgumentException("The tag for expense_code_mandatory_view_new is invalid. Received: " + tag);
                    case 9:
                        if ("layout/layout_booking_flow_0".equals(tag)) {
                            return new LayoutBookingFlowBinding(component, view);
                        }
                        throw new IllegalArgumentException("The tag for layout_booking_flow is invalid. Received: " + tag);
                    case 10:
                        if ("layout/layout_floating_pin_view_0".equals(tag)) {
                            // layout_floating_pin_view is bound by FloatingPinBinding, whose
                            // constructor takes a View array like the other wrapped cases.
                            return new FloatingPinBinding(component, new View[]{view});
                        }
                        throw new IllegalArgumentException("The tag for layout_floating_pin_view is invalid. Received: " + tag);
                    case 11:
                        if ("layout/layout_idle_bottom_buttons_view_0".equals(tag)) {
                            // Likewise, layout_idle_bottom_buttons_view is bound by
                            // IdleBottomButtonsBinding, which also takes a View array.
                            return new IdleBottomButtonsBinding(component, new View[]{view});
                        }
                        throw new IllegalArgumentException("The tag for layout_idle_bottom_buttons_view is invalid. Received: " + tag);
                    case 12:
                        if ("layout/layout_immediate_prebooking_shadow_view_0".equals(tag)) {
                            return new LayoutImmediatePrebookingShadowViewBinding(component, new View[]{view});
                        }
                        throw new IllegalArgumentException("The tag for layout_immediate_prebooking_shadow_view is invalid. Received: " + tag);
                    case 13:
                        if ("layout/layout_map_toolbar_0".equals(tag)) {
                            return new LayoutMapToolbarBinding(component, view);
                        }
                        throw new IllegalArgumentException("The tag for layout_map_toolbar is invalid. Received: " + tag);
                    case 14:
                        if ("layout/layout_proposals_prescheduling_view_0".equals(tag)) {
                            return new LayoutProposalsPreschedulingViewBinding(component, view);
                        }
                        throw new IllegalArgumentException("The tag for layout_proposals_prescheduling_view is invalid. Received: " + tag);
                    case 15:
                        if ("layout/layout_suggestions_item_new_0".equals(tag)) {
                            return new LayoutSuggestionsItemNewBinding(component, view);
                        }
                        throw new IllegalArgumentException("The tag for layout_suggestions_item_new is invalid. Received: " + tag);
                    case 16:
                        if ("layout/layout_toggle_with_text_0".equals(tag)) {
                            return new LayoutToggleWithTextBinding(component, view);
                        }
                        throw new IllegalArgumentException("The tag for layout_toggle_with_text is invalid. Received: " + tag);
                    case 17:
                        if ("layout/manual_selection_layout_0".equals(tag)) {
                            return new ManualSelectionLayoutBinding(component, view);
                        }
                        throw new IllegalArgumentException("The tag for manual_selection_layout is invalid. Received: " + tag);
                    case 18:
                        if ("layout/map_activity_layout_booking_flow_0".equals(tag)) {
                            // map_activity_layout_booking_flow (18) and layout_booking_flow (9)
                            // are distinct layouts with distinct binding classes.
                            return new MapActivityLayoutBookingFlowBinding(component, view);
                        }
                        throw new IllegalArgumentException("The tag for map_activity_layout_booking_flow is invalid. Received: " + tag);
                    case 19:
                        if ("layout/multi_leg_bottom_layout_0".equals(tag)) {
                            // multi_leg_bottom_layout and multi_leg_view (19 and 20) both take
                            // View arrays, so both are also tested in the array overload.
                            return new MultiLegBottomLayoutBinding(component, new View[]{view});
                        }
                        throw new IllegalArgumentException("The tag for multi_leg_bottom_layout is invalid. Received: " + tag);
                    case 20:
                        if ("layout/multi_leg_view_0".equals(tag)) {
                            return new MultiLegViewBinding(component, new View[]{view});
                        }
                        throw new IllegalArgumentException("The tag for multi_leg_view is invalid. Received: " + tag);
                    case 21:
                        if ("layout/pickup_dropoff_floating_bubble_layout_0".equals(tag)) {
                            return new PickupDropoffFloatingBubbleLayoutBinding(component, view);
                        }
                        throw new IllegalArgumentException("The tag for pickup_dropoff_floating_bubble_layout is invalid. Received: " + tag);
                    case 22:
                        if ("layout/place_marker_0".equals(tag)) {
                            return new PlaceMarkerBinding(component, view);
                        }
                        throw new IllegalArgumentException("The tag for place_marker is invalid. Received: " + tag);
                    case 23:
                        if ("layout/place_marker_bubble_0".equals(tag)) {
                            return new PlaceMarkerBubbleBinding(component, view);
                        }
                        throw new IllegalArgumentException("The tag for place_marker_bubble is invalid. Received: " + tag);
                    case 24:
                        if ("layout/place_marker_large_rect_0".equals(tag)) {
                            // The four place marker layouts, 22 to 25, each have their own tag and
                            // binding class, so a view from one cannot be bound as another.
                            return new PlaceMarkerLargeRectBinding(component, view);
                        }
                        throw new IllegalArgumentException("The tag for place_marker_large_rect is invalid. Received: " + tag);
                    case 25:
                        if ("layout/place_marker_small_rect_0".equals(tag)) {
                            return new PlaceMarkerSmallRectBinding(component, view);
                        }
                        throw new IllegalArgumentException("The tag for place_marker_small_rect is invalid. Received: " + tag);
                    case 26:
                        if ("layout/poi_selection_layout_0".equals(tag)) {
                            return new PoiSelectionLayoutBinding(component, view);
                        }
                        throw new IllegalArgumentException("The tag for poi_selection_layout is invalid. Received: " + tag);
                    case 27:
                        if ("layout/privacy_setting_item_0".equals(tag)) {
                            return new PrivacySettingItemBinding(component, view);
                        }
                        throw new IllegalArgumentException("The tag for privacy_setting_item is invalid. Received: " + tag);
                    case 28:
                        if ("layout/profile_0".equals(tag)) {
                            return new ProfileBinding(component, view);
                        }
                        throw new IllegalArgumentException("The tag for profile is invalid. Received: " + tag);
                    case 29:
                        if ("layout/proposal_pickup_marker_0".equals(tag)) {
                            return new ProposalPickupMarkerBinding(component, view);
                        }
                        throw new IllegalArgumentException("The tag for proposal_pickup_marker is invalid. Received: " + tag);
                    case 30:
                        if ("layout/proposals_header_0".equals(tag)) {
                            // proposals_header is bound by BookingFlowHeaderBinding, while the
                            // exception text still uses the layout name.
                            return new BookingFlowHeaderBinding(component, view);
                        }
                        throw new IllegalArgumentException("The tag for proposals_header is invalid. Received: " + tag);
                    case 31:
                        if ("layout/public_transportation_line_details_view_0".equals(tag)) {
                            // public_transportation_line_details_view is bound by
                            // LineDetailsSelectionBinding.
                            return new LineDetailsSelectionBinding(component, view);
                        }
                        throw new IllegalArgumentException("The tag for public_transportation_line_details_view is invalid. Received: " + tag);
                    case 32:
                        if ("layout/public_transportation_timetable_bottom_layout_0".equals(tag)) {
                            return new PublicTransportationTimetableBottomLayoutBinding(component, new View[]{view});
                        }
                        throw new IllegalArgumentException("The tag for public_transportation_timetable_bottom_layout is invalid. Received: " + tag);
                    case 33:
                        if ("layout/public_transportation_timetable_view_0".equals(tag)) {
                            // public_transportation_timetable_view is bound by TimeTableBinding.
                            // The separate timetable bottom layout in case 32 uses its own
                            // binding, which takes a View array.
                            return new TimeTableBinding(component, view);
                        }
                        throw new IllegalArgumentException("The tag for public_transportation_timetable_view is invalid. Received: " + tag);
                    case 34:
                        if ("layout/selected_place_marker_0".equals(tag)) {
                            return new SelectedPlaceMarkerBinding(component, view);
                        }
                        throw new IllegalArgumentException("The tag for selected_place_marker is invalid. Received: " + tag);
                    case 35:
                        if ("layout/ticket_button_new_layout_0".equals(tag)) {
                            return new TicketButtonNewLayoutBinding(component, new View[]{view});
                        }
                        throw new IllegalArgumentException("The tag for ticket_button_new_layout is invalid. Received: " + tag);
                    case 36:
                        if ("layout/trip_support_button_layout_0".equals(tag)) {
                            return new TripSupportButtonLayoutBinding(component, view);
                        }
                        throw new IllegalArgumentException("The tag for trip_support_button_layout is invalid. Received: " + tag);
                    case 37:
                        if ("layout/trip_support_button_layout_new_0".equals(tag)) {
                            // trip_support_button_layout (36) takes a single view while
                            // trip_support_button_layout_new (37) takes a View array, so only 37
                            // is also handled by the array overload.
                            return new TripSupportButtonLayoutNewBinding(component, new View[]{view});
                        }
                        throw new IllegalArgumentException("The tag for trip_support_button_layout_new is invalid. Received: " + tag);
                    case 38:
                        if ("layout/view_public_transport_modal_0".equals(tag)) {
                            return new ViewPublicTransportModalBinding(component, view);
                        }
                        throw new IllegalArgumentException("The tag for view_public_transport_modal is invalid. Received: " + tag);
                }
            } else {
                // A known layout whose view has no tag throws a RuntimeException instead of
                // returning null, so a missing tag stops the binding rather than letting the
                // caller look elsewhere.
                throw new RuntimeException("view must have a tag");
            }
        }
        // Reached only for layout ids missing from layoutIdToBindingId, because every known id
        // from 1 to 38 either returns a binding or throws in the switch.
        return null;
    }

    /**
     * Handles layouts whose binding takes several root views. Only the first view's tag is
     * checked, and the whole array goes to the binding constructor.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before any lookup, so views[0] below always exists.
        if (views == null || views.length == 0) {
            return null;
        }
        // Same lookup as in the single-view overload: an unknown layout gives 0 and skips to
        // return null.
        int localizedLayoutId = layoutIdToBindingId.get(layoutId);
        if (localizedLayoutId > 0) {
            // Only views[0] carries the tag that is checked; tags on the other views are never
            // examined.
            Object tag = views[0].getTag();
            if (tag != null) {
                // The branches test ids 3, 7, 32, 35, 37, 19 and 20 in that order, then 10, 11 and
                // 12 in a switch. The order does not change the result, because each id matches at
                // most one branch.
                if (localizedLayoutId == 3) {
                    if ("layout/address_bottom_layout_0".equals(tag)) {
                        // Unlike the single-view overload, the whole array is passed, so the
                        // binding receives every root view and not just the first.
                        return new AddressBottomLayoutBinding(component, views);
                    }
                    throw new IllegalArgumentException("The tag for address_bottom_layout is invalid. Received: " + tag);
                } else if (localizedLayoutId == 7) {
                    if ("layout/email_not_verified_component_layout_0".equals(tag)) {
                        return new EmailNotVerifiedComponentLayoutBinding(component, views);
                    }
                    throw new IllegalArgumentException("The tag for email_not_verified_component_layout is invalid. Received: " + tag);
                } else if (localizedLayoutId == 32) {
                    if ("layout/public_transportation_timetable_bottom_layout_0".equals(tag)) {
                        return new PublicTransportationTimetableBottomLayoutBinding(component, views);
                    }
                    throw new IllegalArgumentException("The tag for public_transportation_timetable_bottom_layout is invalid. Received: " + tag);
                } else if (localizedLayoutId == 35) {
                    if ("layout/ticket_button_new_layout_0".equals(tag)) {
                        return new TicketButtonNewLayoutBinding(component, views);
                    }
                    throw new IllegalArgumentException("The tag for ticket_button_new_layout is invalid. Received: " + tag);
                } else if (localizedLayoutId == 37) {
                    if ("layout/trip_support_button_layout_new_0".equals(tag)) {
                        return new TripSupportButtonLayoutNewBinding(component, views);
                    }
                    throw new IllegalArgumentException("The tag for trip_support_button_layout_new is invalid. Received: " + tag);
                } else if (localizedLayoutId == 19) {
                    if ("layout/multi_leg_bottom_layout_0".equals(tag)) {
                        return new MultiLegBottomLayoutBinding(component, views);
                    }
                    throw new IllegalArgumentException("The tag for multi_leg_bottom_layout is invalid. Received: " + tag);
                } else if (localizedLayoutId == 20) {
                    if ("layout/multi_leg_view_0".equals(tag)) {
                        return new MultiLegViewBinding(component, views);
                    }
                    throw new IllegalArgumentException("The tag for multi_leg_view is invalid. Received: " + tag);
                } else {
                    // Any known id outside these ten, such as 28 for profile, leaves this switch
                    // and returns null, even though the single-view overload handles it.
                    switch (localizedLayoutId) {
                        case 10:
                            if ("layout/layout_floating_pin_view_0".equals(tag)) {
                                return new FloatingPinBinding(component, views);
                            }
                            throw new IllegalArgumentException("The tag for layout_floating_pin_view is invalid. Received: " + tag);
                        case 11:
                            if ("layout/layout_idle_bottom_buttons_view_0".equals(tag)) {
                                return new IdleBottomButtonsBinding(component, views);
                            }
                            throw new IllegalArgumentException("The tag for layout_idle_bottom_buttons_view is invalid. Received: " + tag);
                        case 12:
                            if ("layout/layout_immediate_prebooking_shadow_view_0".equals(tag)) {
                                return new LayoutImmediatePrebookingShadowViewBinding(component, views);
                            }
                            throw new IllegalArgumentException("The tag for layout_immediate_prebooking_shadow_view is invalid. Received: " + tag);
                    }
                }
            } else {
                // Same rule as the single-view overload: a known layout whose first view has no
                // tag throws.
                throw new RuntimeException("view must have a tag");
            }
        }
        // Returned for unknown layout ids and for known ids that have no array branch.
        return null;
    }

    /**
     * Looks up a layout resource id from a tag string. Example: "layout/profile_0" returns
     * R.layout.profile, while null, "layout/profile" without the suffix or any unlisted tag
     * returns 0.
     */
    @Override
    public int getLayoutId(String tag) {
        Integer tmpVal;
        // The assignment inside the condition runs only when tag is non-null, because || stops at
        // the first true test, so a null key never reaches the map.
        if (tag == null || (tmpVal = LayoutTagLookup.layoutTagToId.get(tag)) == null) {
            return 0;
        }
        // Auto-unboxing turns the non-null Integer into the int result.
        return tmpVal;
    }

    /**
     * Returns the variable name for a binding variable id through BrIdLookup. Ids 0 to 20 have
     * names; for example, 19 gives "viewModel". Any other id gives null, because SparseArray.get
     * returns null for absent keys.
     */
    @Override
    public String convertBrIdToString(int localId) {
        return BrIdLookup.brIdToName.get(localId);
    }

    // Maps binding variable ids to their variable names.
    private static class BrIdLookup {
        /**
         * A capacity of 21 matches the 21 ids, 0 to 20, put below. The holder is initialized on
         * its first use by convertBrIdToString.
         */
        static final SparseArray<String> brIdToName = new SparseArray<>(21);

        static {
            // Id 0 is "_all", the data binding id that stands for every property at once rather
            // than a single variable.
            brIdToName.put(0, "_all");
            brIdToName.put(1, "accessiblePoiViewModel");
            brIdToName.put(2, "addressesViewModel");
            brIdToName.put(3, "bookingMarkersViewModel");
            brIdToName.put(4, "consentManagerViewModel");
            brIdToName.put(5, "floatingPinViewModel");
            brIdToName.put(6, "globalViewModel");
            brIdToName.put(7, "idleBottomButtonsViewModel");
            brIdToName.put(8, "idleViewModel");
            brIdToName.put(9, "infoViewsViewModel");
            brIdToName.put(10, "optionalApiError");
            brIdToName.put(11, "poiViewModel");
            brIdToName.put(12, "prescheduleViewModel");
            brIdToName.put(13, "progressViewModel");
            brIdToName.put(14, "proposalViewModel");
            brIdToName.put(15, "publicTransportVehicleLiveRouteViewModel");
            brIdToName.put(16, "subServicesViewModel");
            brIdToName.put(17, "title");
            brIdToName.put(18, "toolbarViewModel");
            brIdToName.put(19, "viewModel");
            brIdToName.put(20, "walkingDirectionViewModel");
        }
    }
}
