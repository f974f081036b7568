/*
 * Shows the Get Started screen as Compose content inside a fragment, with a looping Lottie map
 * behind GetStartedAnimator on a grey box. Two snapshot-state flags drive it from outside.
 * continueToGetStarted clears the logout-flow flag and then, after 300 ms, reveals the content.
 * requestExit fades the map out and sets ctaVisible. A Get Started click passes the host activity
 * and a loading callback to the login flow starter, and the loading reports it sends back drive
 * isRestart.
 */
package via.rider.features.splash.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.pelvevan.design_system.DesignSystemComponents
import hinwech.neumunster.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import via.rider.features.settings.LaunchSettingsActivityUseCase
import via.rider.features.splash.usecase.LoginFlowStarter
import via.rider.infra.logging.ViaLogger
import via.rider.repository.IsInLogoutFlowRepository

class GetStartedFragment : NextRidesTabVisibilityState() {
    companion object {
        private val logger = ViaLogger.getLogger(GetStartedFragment::class.java)
    }

    /**
     * Because this is snapshot state, the later write from continueToGetStarted recomposes
     * RenderScreen, and GetStartedAnimator first sees mapVisible = false.
     */
    private var contentVisible by mutableStateOf(false)
    /**
     * Read twice in each composition: when true, it hides the map and sets ctaVisible. Nothing
     * here sets it back to false.
     */
    private var exitRequested by mutableStateOf(false)
    fun requestExit() {
        exitRequested = true
    }

    fun continueToGetStarted() {
        // Runs in the fragment's lifecycle scope, so if the fragment is destroyed during the
        // delay, the coroutine is cancelled and contentVisible stays false.
        lifecycleScope.launch {
            mIsInLogoutFlowRepository.setInLogOutFlow(false)
            // 300 ms is the same length as the map fade in MapAnimation.
            delay(300)
            contentVisible = true
        }
    }

    /**
     * These lateinit fields must be assigned before use: launchSettingsActivityUseCase is read
     * during composition, this one on click, and the repository in continueToGetStarted. Reading
     * any of them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var onGetStartedButtonClickedUseCase: LoginFlowStarter

    lateinit var launchSettingsActivityUseCase: LaunchSettingsActivityUseCase

    lateinit var mIsInLogoutFlowRepository: IsInLogoutFlowRepository


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        // Disposes the composition, together with the remembered isLoading, when the view tree's
        // lifecycle is destroyed.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)

        setContent {
            RenderContent()
        }
    }

    @Composable
    private fun RenderContent() {
        DesignSystemComponents {
            RenderScreen()
        }
    }

    @Composable
    private fun RenderScreen() {
        // Set only by the starter's callback, and reset to false if the view is recreated.
        var isLoading by remember { mutableStateOf(false) }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(id = R.color.plex_grey_scale50))
        ) {
            MapAnimation(visible = !exitRequested)

            // isRestart is the inverse of isLoading: a report of loading = true makes it false,
            // and a report of false makes it true again. The cast throws ClassCastException if the
            // host is not a GetStartedActivity.
            GetStartedAnimator(
                modifier = Modifier.fillMaxSize(),
                mapVisible = contentVisible,
                ctaVisible = exitRequested,
                isRestart = !isLoading,
                launchSettingsActivityUseCase = launchSettingsActivityUseCase,
                onGetStartedClick = {
                    onGetStartedButtonClickedUseCase.start(
                        requireActivity() as GetStartedActivity,
                        { loading ->
                            logger.info("showLoading: $loading")
                            isLoading = loading
                        }
                    )
                }
            )
        }
    }

    @Composable
    fun MapAnimation(
        visible: Boolean
    ) {
        // onRetry returns false, so a failed asset load is not retried, the composition stays null
        // and nothing is drawn.
        val composition by rememberLottieComposition(
            LottieCompositionSpec.Asset("animations/splash_background_map_animation_grey.json"),
            onRetry = { _, _ -> false }
        )

        AnimatedVisibility(
            visible = visible,
            enter = fadeIn(
                animationSpec = keyframes {
                    // Only a duration is given, so each fade runs from start to end over 300 ms
                    // with no intermediate keyframes.
                    durationMillis = 300
                }
            ),
            exit = fadeOut(
                animationSpec = keyframes {
                    durationMillis = 300
                }

            )
        ) {
            LottieAnimation(
                modifier = Modifier.fillMaxSize(),
                composition = composition,
                iterations = LottieConstants.IterateForever,
                alignment = Alignment.Center,
                contentScale = ContentScale.Crop,
            )
        }
    }
}
