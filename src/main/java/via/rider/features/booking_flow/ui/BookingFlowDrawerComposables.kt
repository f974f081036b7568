package via.rider.features.booking_flow.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

import hinwech.neumunster.R

import via.rider.features.booking_flow.entities.BookingStep.LoadingStep
import via.rider.features.booking_flow.usecases.BookingFlowEntrypoint

/**
 * Sample booking-step renderers. Each remembers its FocusRequester, so a step keeps the same
 * instance across recompositions instead of getting a new one each time.
 */
internal object BookingFlowDrawerComposables {

    val drawerLambda: @Composable () -> Unit = {
        showStepLoadingFailedButton()
    }

    private val loadingLambda: @Composable () -> Unit = {
        showStepLoading(LoadingStep(R.string.loading), remember { FocusRequester() })
    }

    private val entrypointLambda: @Composable () -> Unit = {
        showStepLoadingSuccessful(
            sampleSuccessStep(),
            remember { FocusRequester() },
            BookingFlowEntrypoint.BookingFlowStarted,
            null,
        )
    }

    private val sheetLambda: @Composable () -> Unit = {
        showStepLoadingFailed(
            step = sampleFailedStep(),
            requester = remember { FocusRequester() },
        )
    }
}
