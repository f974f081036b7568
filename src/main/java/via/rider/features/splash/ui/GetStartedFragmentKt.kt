/*
 * Builds the animated hand-off from a splash logo to a get-started screen in Compose.
 * GetStartedAnimator wraps an AnimatedContent in a SharedTransitionLayout and shows
 * SplashComposable while mapVisible is false and GetStartedComposable once it is true. Both
 * screens tag their two images with the same shared keys, "logo" and "branding", so during the
 * switch each image moves and resizes from its splash placement to its place in the get-started
 * column. ctaVisible only affects the splash state, where it enlarges and fades the logo, while
 * the get-started call-to-action block slides in after that screen first composes.
 */
package via.rider.features.splash.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.hideFromAccessibility
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.atom.CtaButtonDefaults
import com.pelvevan.design_system.atom.PlexCtaButton
import com.pelvevan.design_system.PlexTheme
import hinwech.neumunster.R
import via.rider.features.settings.LaunchSettingsActivityUseCase

/**
 * modifier is applied to the AnimatedContent rather than to either screen, and onGetStartedClick
 * and isRestart are passed unchanged to GetStartedComposable, where isRestart arrives as the
 * parameter that sets whether the button is enabled.
 */
@Composable
fun GetStartedAnimator(
    modifier: Modifier = Modifier,
    mapVisible: Boolean,
    ctaVisible: Boolean,
    isRestart: Boolean = false,
    launchSettingsActivityUseCase: LaunchSettingsActivityUseCase,
    onGetStartedClick: () -> Unit = {}
) {
    SharedTransitionLayout {
        // During the switch AnimatedContent keeps the outgoing and incoming branches composed
        // together, which gives the matching sharedElement keys on both sides a pair of bounds to
        // animate between.
        AnimatedContent(
            targetState = mapVisible,
            label = "basic_transition",
            modifier = modifier
        ) { visible ->
            // Splash logo until the target state turns on, then the get-started screen
            if (!visible) SplashComposable(
                modifier = this@SharedTransitionLayout,
                sharedContentScope = this,
                mapScale = if (ctaVisible) 2f else 1f,
                logoVisible = !ctaVisible
            ) else GetStartedComposable(
                onGetStartedClick,
                isRestart,
                this@SharedTransitionLayout,
                this@AnimatedContent
            )
        }
        val context = LocalContext.current
    }
}

/**
 * The modifier parameter is the SharedTransitionScope, entered with with(...) so that
 * sharedElement and rememberSharedContentState resolve, and sharedContentScope must be the
 * AnimatedContent scope of this state for the shared bounds to pair up.
 */
@Composable
private fun GetStartedComposable(
    onGetStartedClick: () -> Unit,
    visible: Boolean,
    modifier: SharedTransitionScope,
    sharedContentScope: AnimatedVisibilityScope
) {
    // Starting at false and flipping to true in the effect after the first composition gives
    // AnimatedVisibility a false-to-true change to react to, so the enter animation actually plays
    // instead of the block simply appearing.
    var delayedVisible by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        delayedVisible = true
    }
    Column(
        modifier = Modifier.fillMaxSize().systemBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // This weighted box and the one below the logo split the free height equally, which
        // centres the logo in the space above the call-to-action block.
        Box(modifier = Modifier.weight(1f))
        Image(
            painter = painterResource(R.drawable.splash_logo),
            contentDescription = stringResource(
                R.string.getStartedLogoAccessibilityLabel,
                stringResource(via.rider.infra.R.string.app_name)
            ),
            modifier = with(modifier) {
                // At 288 dp this matches the splash logo at mapScale 1, so the shared logo only
                // moves, but if ctaVisible was true the splash logo is 576 dp and shrinks to 288
                // dp during the transition.
                Modifier
                    .size((288).dp)
                    .sharedElement(
                        sharedContentState = rememberSharedContentState(key = "logo"),
                        animatedVisibilityScope = sharedContentScope
                    )
                    .semantics {
                        hideFromAccessibility()
                    }
            }
        )
        Box(modifier = Modifier.weight(1f))
        // The block enters from a vertical offset equal to its own full height, so it rises from
        // below while fading in, and both parts use 220 ms keyframe specs with no intermediate
        // frames.
        AnimatedVisibility(
            visible = delayedVisible,
            enter = slideInVertically(
                animationSpec = keyframes {
                    durationMillis = 220
                },
                initialOffsetY = { it }
            ) + fadeIn(
                animationSpec = keyframes {
                    durationMillis = 220
                },
            ),
            exit = fadeOut()
        ) { GetStartedAnimatedCtaContent(onGetStartedClick, visible) }
        Spacer(modifier = Modifier.height(32.dp))
        Image(
            painter = painterResource(R.drawable.splash_provider_logo),
            contentDescription = stringResource(R.string.poweredByViaAccessibilityLabel),
            modifier = with(modifier) {
                // The 200 by 80 dp size is the same as on the splash screen, so the shared
                // branding image only changes position during the transition.
                Modifier
                    .width(200.dp)
                    .height(80.dp)
                    .sharedElement(
                        sharedContentState = rememberSharedContentState(key = "branding"),
                        animatedVisibilityScope = sharedContentScope
                    )
            }
        )
        Spacer(modifier = Modifier.height(32.dp))
    }
}

/**
 * The visible flag hides nothing here; its only effect is to enable or disable the button.
 */
@Composable
private fun GetStartedAnimatedCtaContent(
    onGetStartedClick: () -> Unit,
    visible: Boolean
) {
    Column(
        modifier = Modifier.padding(horizontal = 24.dp).fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // Merging descendants under a heading lets accessibility services read the title and
        // description as one heading node.
        Column(
            modifier = Modifier.semantics(mergeDescendants = true) {
                heading()
            },
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            val homeFirstPageTitle = stringResource(R.string.home_first_page_title)
            PlexTheme.typography().apply {
                Text(
                    text = homeFirstPageTitle,
                    style = titleTextStyle(),
                    textAlign = TextAlign.Center
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            val homeFirstPageDescription = stringResource(R.string.home_first_page_description)

            PlexTheme.typography().apply {
                Text(
                    text = homeFirstPageDescription,
                    style = bodyTextStyle(),
                    textAlign = TextAlign.Center
                )
            }
        }
        Spacer(modifier = Modifier.height(24.dp))


        // Clicks reach onGetStartedClick only while enabled is true.
        PlexCtaButton(
            text = stringResource(R.string.get_started),
            colors = CtaButtonDefaults.primaryButtonColors(),
            enabled = visible,
            onClick = onGetStartedClick
        )
    }
}

/**
 * Both images use the same shared keys as GetStartedComposable, so their animated size and
 * position here are the starting bounds of the shared transition.
 */
@Composable
private fun SplashComposable(
    modifier: SharedTransitionScope,
    sharedContentScope: AnimatedVisibilityScope,
    mapScale: Float,
    logoVisible: Boolean
) {
    val animationDuration = 300
    val alpha by animateFloatAsState(
        targetValue = if (logoVisible) 1f else 0f,
        animationSpec = tween(animationDuration, easing = fadeEasing),
        label = "alpha"
    )
    // The target is 288 times mapScale, so a change of ctaVisible from false to true animates the
    // size from 288 to 576 dp over 300 ms while alpha goes from 1 to 0 on the same curve.
    val size by animateFloatAsState(
        targetValue = (288 * mapScale),
        animationSpec = tween(animationDuration, easing = fadeEasing),
        label = "size"
    )

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Image(
            painter = painterResource(id = R.drawable.splash_logo),
            contentDescription = null,
            modifier = with(modifier) {
                // The animated size and alpha are read again on every frame, and the image stays
                // centred in the full-screen box while it grows.
                Modifier
                    .align(Alignment.Center)
                    .size(size.dp)
                    .alpha(alpha)
                    .sharedElement(
                        sharedContentState = rememberSharedContentState(key = "logo"),
                        animatedVisibilityScope = sharedContentScope
                    )
            }
        )
        Image(
            painter = painterResource(id = R.drawable.splash_provider_logo),
            contentDescription = null,
            modifier = with(modifier) {
                // The system bar inset is applied before the 36 dp padding, so the branding image
                // sits 36 dp above the navigation bar and not above the raw screen edge.
                Modifier
                    .align(Alignment.BottomCenter)
                    .systemBarsPadding()
                    .padding(bottom = 36.dp)
                    .width(200.dp)
                    .height(80.dp)
                    .sharedElement(
                        sharedContentState = rememberSharedContentState(key = "branding"),
                        animatedVisibilityScope = sharedContentScope
                    )
            }
        )
    }
}

/**
 * These control points form the standard ease-in curve, which starts slowly and speeds up toward
 * the end.
 */
private val fadeEasing = CubicBezierEasing(0.42f, 0f, 1f, 1f)
