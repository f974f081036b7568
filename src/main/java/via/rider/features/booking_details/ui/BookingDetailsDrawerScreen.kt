/*
 * Shows a modal drawer step that embeds a View-based travel-reasons form and a next button inside
 * Compose, and sends a booking request when the button is pressed. The form reports whether its
 * input is complete through an observer that writes a remembered Compose state. The button's
 * update block reads that state, so each change enables or dims the button again. Back presses are
 * caught while the content is composed and passed to the constructor callback, while form errors
 * and back actions go to the timeslots view model.
 */
package via.rider.features.booking_details.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import com.pelvevan.design_system.DesignTheme
import hinwech.neumunster.R
import via.rider.AppConstants
import via.rider.components.CustomButton
import via.rider.components.details.BookingTravelReasonsView
import via.rider.features.common.drawer.DrawerScreen
import via.rider.features.timeslots.viewmodel.HomePrescheduleTimeslotsViewModel
import via.rider.infra.utils.KeyboardUtils

/**
 * Drawer screen that displays booking details with travel reasons.
 * Uses BookingTravelReasonsView for the form fields.
 */
class BookingDetailsDrawerScreen(
    private val onBackPressed: () -> Unit
) : DrawerScreen.Modal() {

    @Composable
    override fun WithScope(content: @Composable () -> Unit) {
        // Enabled unconditionally, so system back is handled here while this content is composed
        // and calls onBackPressed.
        BackHandler(enabled = true) { handleBack() }
        content()
    }

    private fun handleBack() {
        onBackPressed()
    }

    @Composable
    override fun Content() {
        val viewModel = hiltViewModel<HomePrescheduleTimeslotsViewModel>()
        // Starts false, so the button is disabled and dimmed until the form's observer reports
        // enabled input; remember keeps the value across recompositions.
        val isInputEnabled = remember { mutableStateOf(false) }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Has no update block, so later state changes never reconfigure the form after the
            // factory builds it.
            AndroidView(
                factory = { ctx -> createTravelReasonsView(viewModel, isInputEnabled, ctx) }
            )

            // The update block reads isInputEnabled.value, so each change to that state re-runs
            // updateButtonAlpha on the existing button.
            AndroidView(
                factory = { ctx -> createDoneButton(viewModel, ctx) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = DesignTheme.dimensions.contentPadding,
                        end = DesignTheme.dimensions.contentPadding,
                        bottom = DesignTheme.dimensions.bottomPadding
                    ),
                update = { view -> updateButtonAlpha(isInputEnabled, view) }
            )
        }
    }

    private fun createTravelReasonsView(
        viewModel: HomePrescheduleTimeslotsViewModel,
        isInputEnabled: MutableState<Boolean>,
        context: Context
    ): BookingTravelReasonsView {
        val bookingTravelReasonsView = BookingTravelReasonsView(context)
        bookingTravelReasonsView.setErrorAndBackCallbacks(
            onError = viewModel::errorCallback,
            onBackPressCallback = viewModel::backCallback
        )
        bookingTravelReasonsView.showDetailsStep(true, false)
        bookingTravelReasonsView.setEnableNextButtonObserver { enabled ->
            isInputEnabled.value = enabled
        }
        return bookingTravelReasonsView
    }

    private fun createDoneButton(
        viewModel: HomePrescheduleTimeslotsViewModel,
        context: Context
    ): View {
        // Inflated with no parent, so size comes from the Compose modifier; if the root is not a
        // CustomButton, the text and click listener are skipped.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.proposal_done_button_compose, null, false)
        (view as? CustomButton)?.apply {
            text = context.getString(R.string.next)
            setOnClickListener { onDoneClicked(context, viewModel, it) }
        }
        return view
    }

    private fun onDoneClicked(
        context: Context,
        viewModel: HomePrescheduleTimeslotsViewModel,
        view: View
    ) {
        KeyboardUtils.hideKeyboard(context)
        // No enabled check is made here; clicks are blocked only through view.isEnabled.
        viewModel.requestBooking()
    }

    private fun updateButtonAlpha(isInputEnabled: MutableState<Boolean>, view: View) {
        view.isEnabled = isInputEnabled.value
        // Uses DEFAULT_SCALE when enabled and LOW_SCALE otherwise; the !! throws if the chosen
        // constant is null.
        view.alpha = (if (isInputEnabled.value) AppConstants.DEFAULT_SCALE else AppConstants.LOW_SCALE)!!.toFloat()
    }
}
