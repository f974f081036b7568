package via.rider.features.trip_details.ui

import hinwech.neumunster.R
import via.rider.features.common.viewmodel.ViewState

/**
 * Which of the three trip-details contents to show; data changes inside one type don't switch it.
 */
enum class ContentStateType { Loading, Success, Error }

fun <T> ViewState<T>.getContentStateType(): ContentStateType = when (this) {
    is ViewState.Loading -> ContentStateType.Loading
    is ViewState.Success -> ContentStateType.Success
    is ViewState.ErrorState -> ContentStateType.Error
}

fun <T> ViewState<T>.getContentState(): ContentStateType = getContentStateType()

/**
 * Width of the loading animation: inside the drawer's padding, or edge to edge.
 */
sealed class LoadingType(val animationRes: Int) {
    data object Expanded : LoadingType(R.raw.lottie_loading_progress)
    data object FullWidth : LoadingType(R.raw.lottie_loading_progress)
}
