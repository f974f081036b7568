/*
 * Gives each of these layouts its own binding class by passing the component and the root, or root
 * array, straight to PlainLayoutBinding. None adds a field or method, so every one behaves the
 * same. Each clears the mapped root's tag, tags its roots as bound, and treats setVariable as a
 * no-op that returns false.
 */
package via.rider.databinding

import android.view.View
import androidx.databinding.DataBindingComponent

// Bindings of the layouts in DataBinderMapperImpl that bind nothing; the Array ones are merge layouts.
class ActivityConsentTypesBinding(component: DataBindingComponent?, root: View) : PlainLayoutBinding(component, root)
/**
 * Single-root classes take one View, which PlainLayoutBinding passes on as the binding's root.
 */
class ConsentManagerIntroActivityBinding(component: DataBindingComponent?, root: View) : PlainLayoutBinding(component, root)
class ExpenseCodeMandatoryViewNewBinding(component: DataBindingComponent?, root: View) : PlainLayoutBinding(component, root)
/**
 * Array-based class: PlainLayoutBinding gives roots[0] to ViewDataBinding as the root, so an empty
 * array throws ArrayIndexOutOfBoundsException.
 */
class LayoutImmediatePrebookingShadowViewBinding(component: DataBindingComponent?, roots: Array<View>) : PlainLayoutBinding(component, roots)
class LayoutProposalsPreschedulingViewBinding(component: DataBindingComponent?, root: View) : PlainLayoutBinding(component, root)
class LayoutSuggestionsItemNewBinding(component: DataBindingComponent?, root: View) : PlainLayoutBinding(component, root)
class LayoutToggleWithTextBinding(component: DataBindingComponent?, root: View) : PlainLayoutBinding(component, root)
class MapActivityLayoutBookingFlowBinding(component: DataBindingComponent?, root: View) : PlainLayoutBinding(component, root)
/**
 * Construction calls invalidateAll, so each new binding starts with one pending rebind, which
 * executeBindings only clears.
 */
class MultiLegBottomLayoutBinding(component: DataBindingComponent?, roots: Array<View>) : PlainLayoutBinding(component, roots)
class MultiLegViewBinding(component: DataBindingComponent?, roots: Array<View>) : PlainLayoutBinding(component, roots)
class PlaceMarkerBinding(component: DataBindingComponent?, root: View) : PlainLayoutBinding(component, root)
class PlaceMarkerBubbleBinding(component: DataBindingComponent?, root: View) : PlainLayoutBinding(component, root)
class PlaceMarkerLargeRectBinding(component: DataBindingComponent?, root: View) : PlainLayoutBinding(component, root)
class PlaceMarkerSmallRectBinding(component: DataBindingComponent?, root: View) : PlainLayoutBinding(component, root)
class PrivacySettingItemBinding(component: DataBindingComponent?, root: View) : PlainLayoutBinding(component, root)
class SelectedPlaceMarkerBinding(component: DataBindingComponent?, root: View) : PlainLayoutBinding(component, root)
/**
 * No class here overrides hasPendingBindings, so it reports true from construction until the first
 * executeBindings.
 */
class TicketButtonNewLayoutBinding(component: DataBindingComponent?, roots: Array<View>) : PlainLayoutBinding(component, roots)
class TripSupportButtonLayoutBinding(component: DataBindingComponent?, root: View) : PlainLayoutBinding(component, root)
class TripSupportButtonLayoutNewBinding(component: DataBindingComponent?, roots: Array<View>) : PlainLayoutBinding(component, roots)
class ViewPublicTransportModalBinding(component: DataBindingComponent?, root: View) : PlainLayoutBinding(component, root)
