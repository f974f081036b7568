/*
 * Embeds a Compose sub-service selector button in a classic Android view so it can be placed in a
 * FrameLayout, built through the nested factory. On each composition it gets SubServicesViewModel
 * scoped to the hosting FragmentActivity, the current drawer screen from the drawer router, and
 * the expanded state, selected sub-service and sub-service availability as Compose state. The
 * button is drawn only when the drawer shows the home search screen, sub-services exist and one is
 * selected. A click first reports the expand toggle to the view model and then opens
 * SubServiceSelectionDrawerDialog through the dialog manager.
 */
package via.rider.features.subservices

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.ActionButton
import hinwech.neumunster.R
import via.rider.features.common.drawer.di.DrawerRouterProvider
import via.rider.features.dialog.DialogManagerProvider
import via.rider.features.home_search_screen.HomeSearchDrawerScreen
import via.rider.util.findFragmentActivity

class SubServiceSelectorButton(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AbstractComposeView(context, attrs, defStyleAttr) {
    init {
        // The tag comes from a string resource and is set once at construction, not on each
        // composition.
        tag = resources.getString(R.string.tag_dynamic_accessibility)
    }

    // Full-width button anchored to the bottom end of its FrameLayout parent.
    object SubServiceSelectorButtonFactory {
        @JvmStatic
        fun createSubServiceSelectorButton(context: Context, buttonId: Int): SubServiceSelectorButton {
            return SubServiceSelectorButton(context).apply {
                // The caller supplies the id, so the host layout can find this button again.
                this.id = buttonId
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.END or Gravity.BOTTOM
                )
            }
        }
    }

    @Composable
    override fun Content() {
        // The composition is released when the view detaches from its window, and is rebuilt if
        // the view is attached again.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
        val context = LocalContext.current
        val drawerRouter = DrawerRouterProvider.factory.create(context)
        val dialogManager = DialogManagerProvider.ACCESSOR.dialogManagerFor(context)

        // The view's own context must be a FragmentActivity, or the cast fails. Because the view
        // model is scoped to that activity, it is shared with the activity's other users of
        // SubServicesViewModel.
        val viewModelStoreOwner = this@SubServiceSelectorButton.context as FragmentActivity
        val viewModelFactory = viewModelStoreOwner.defaultViewModelProviderFactory
        val viewModel = ViewModelProvider(viewModelStoreOwner, viewModelFactory)[SubServicesViewModel::class.java]
        val subServiceButtonExpanded by viewModel.subServiceButtonExpandedFlow.collectAsState()

        val drawerScreen by drawerRouter.drawerScreenFlow.collectAsState()
        // Until the flows emit, the selection is null and hasSubServices is false, so nothing is
        // drawn at first.
        val selectedSubService by viewModel.selectedSubService.collectAsState(null)
        val hasSubServices by viewModel.hasSubServices.collectAsState(false)
        // This is read once per composition and becomes the dialog's cancellable flag, so the
        // dialog can be cancelled only while accessibility is enabled.
        val isAccessibilityEnabled = viewModel.isAccessibilityEnabled()

        // The announcement text is resolved even when nothing is selected, using an empty title in
        // that case.
        val selectedServiceTitle = stringResource(
            id = R.string.talkback_selected_service,
            selectedSubService?.title.orEmpty()
        )

        // Every state is collected before these early returns, so a change in the drawer screen or
        // in availability still triggers recomposition and can bring the button back.
        if (drawerScreen !is HomeSearchDrawerScreen) return

        if (!hasSubServices) return

        selectedSubService?.let { subServiceModel ->
            ActionButton.Content(
                modifier = Modifier.semantics {
                    // TalkBack announces the button as a dropdown and reads the selected service
                    // title instead of the visible text.
                    role = Role.DropdownList
                    contentDescription = selectedServiceTitle
                },
                iconContent = {
                    SubServiceIcon(
                        modifier = Modifier.size(AppTheme.dimens.iconSize),
                        model = subServiceModel,
                    )
                },
                buttonText = subServiceModel.title,
                active = subServiceButtonExpanded,
                onClick = {
                    // The expanded state is read at click time.
                    viewModel.onSubServiceButtonExpanded(
                        subServiceModel,
                        subServiceButtonExpanded
                    )

                    val composeDialogFragment = SubServiceSelectionDrawerDialog(
                        context = context,
                        isCancellable = isAccessibilityEnabled
                    )
                    val activity = context.findFragmentActivity()

                    if (activity != null) {
                        // The dialog opens only when a FragmentActivity can be found from the
                        // composition's context; otherwise the click only updates the view model.
                        dialogManager.showComposeDialogWithOptions(activity, composeDialogFragment, true)
                    }
                }
            )
        }
    }
}
