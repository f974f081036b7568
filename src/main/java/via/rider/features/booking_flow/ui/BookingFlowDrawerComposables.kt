/*
 * Holds composable lambdas that draw booking-flow step views with fixed sample data. They cover
 * the failed-step button, a loading step showing the loading string, a successful step opened from
 * the BookingFlowStarted entrypoint, and a failed step. Each lambda that takes a FocusRequester
 * creates its own inside remember, so the same requester survives recomposition.
 */
package via.rider.features.booking_flow.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

import hinwech.neumunster.R

import via.rider.features.booking_flow.entities.BookingStep.LoadingStep
import via.rider.features.booking_flow.usecases.BookingFlowEntrypoint

internal object BookingFlowDrawerComposables {

    val drawerLambda: @Composable () -> Unit = {
        StepLoadingFailedViewButton()
    }

    private val loadingLambda: @Composable () -> Unit = {
        StepLoadingView(LoadingStep(R.string.loading), remember { FocusRequester() })
    }

    private val entrypointLambda: @Composable () -> Unit = {
        StepLoadingSuccessfulView(
            buildSampleSuccessStep(),
            remember { FocusRequester() },
            BookingFlowEntrypoint.BookingFlowStarted,
        )
    }

    private val sheetLambda: @Composable () -> Unit = {
        StepLoadingFailedView(
            step = buildSampleFailedStep(),
            focusRequester = remember { FocusRequester() },
        )
    }
}
