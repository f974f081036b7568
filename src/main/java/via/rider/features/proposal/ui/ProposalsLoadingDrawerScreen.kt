/*
 * Shows the proposals drawer in its loading state: a looping tinted animation above a message that
 * screen readers announce. Content draws the column and reports the screen's start to the proposal
 * view model once per entry into composition. WithScope wraps the content lambda it receives with
 * a back handler that opens the cancel-proposal dialog and with a drawer configuration that takes
 * all the height. LoadingAnimation is a separate composable that Content places above the text.
 */
package via.rider.features.proposal.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionResult
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieDynamicProperties
import com.airbnb.lottie.compose.rememberLottieComposition
import com.airbnb.lottie.compose.rememberLottieDynamicProperties
import com.airbnb.lottie.compose.rememberLottieDynamicProperty
import com.pelvevan.design_system.AppTheme

import hinwech.neumunster.R
import via.rider.viewmodel.ProposalViewModel

import via.rider.features.common.drawer.DrawerConfiguration
import via.rider.features.common.drawer.DrawerLocals
import via.rider.features.common.drawer.DrawerScreen
import via.rider.features.proposal.di.ProposalEntryPoint
import via.rider.util.ViewIdUtil

internal class ProposalsLoadingDrawerScreen : DrawerScreen.DrawerScreenBase() {

    /**
     * Any two instances of this exact class are equal, and an instance of a subclass never equals
     * one of this class.
     */
    override fun equals(other: Any?) =
        this === other || (other != null && javaClass == other.javaClass)

    /**
     * A constant hash matches the class-based equality, since every equal instance then hashes to
     * 1.
     */
    override fun hashCode() = 1

    @Composable
    override fun Content(
        onHeightCallback: (height: Int) -> Unit,
        onCoordinatesReady: (LayoutCoordinates) -> Unit,
        interactionSource: MutableInteractionSource
    ) {
        val viewModel = viewModel<ProposalViewModel>()
        // Keyed on a constant, the effect runs once when Content enters composition, not on
        // recomposition, and runs again only after leaving and re-entering composition.
        LaunchedEffect(true) { viewModel.onScreenStarted() }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(horizontal = AppTheme.spacing.horizontalPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(AppTheme.spacing.topSpacing))
            LoadingAnimation()
            Spacer(modifier = Modifier.height(AppTheme.spacing.horizontalPadding))
            // The same string is both the visible text and its content description.
            val loadingText = stringResource(R.string.dropoff_contacting_permanent_message)
            Text(
                modifier = Modifier
                    .focusable()
                    .clearAndSetSemantics {
                        // clearAndSetSemantics drops the text's own semantics, so accessibility
                        // services get only this description, and focusable lets focus land on it.
                        contentDescription = loadingText
                        // An assertive live region has screen readers announce the text at once,
                        // interrupting other speech.
                        liveRegion = LiveRegionMode.Assertive
                    }
                    .semantics {
                        // Exposes the test tag below as a resource id, so UI automation outside
                        // Compose tests can find the text.
                        testTagsAsResourceId = true
                    }
                    .testTag(ViewIdUtil.addPrefix("loadingProposalsTextId")),
                text = loadingText,
                color = AppTheme.colors.textColor,
                textAlign = TextAlign.Center,
                style = AppTheme.typography.bodyStyle
            )
            Spacer(modifier = Modifier.height(AppTheme.spacing.bottomSpacing))
        }
    }

    @Composable
    override fun WithScope(content: @Composable (interactionSource: MutableInteractionSource) -> Unit) {
        val currentContext = LocalContext.current
        // Resolved from the composition's context, it supplies the dialog controller used on a
        // back press.
        val proposalEntryPoint = ProposalEntryPoint.ACCESSOR.fromContext(currentContext)
        // While this is composed, back presses are consumed here and show the cancel dialog
        // instead of leaving the screen.
        BackHandler {
            proposalEntryPoint.getDialogController().showCancelProposalDialog()
        }
        // Everything inside content reads a drawer configuration that takes all the available
        // height.
        CompositionLocalProvider(
            DrawerLocals.localDrawerConfiguration() provides DrawerConfiguration(
                takesAllHeight = true
            )
        ) {
            content(rememberInteractionSource())
        }
    }
}

/**
 * Endlessly looping loading animation, tinted with a theme color.
 */
@Composable
fun LoadingAnimation() {
    // The composition loads asynchronously from the app assets, and the result's value stays null
    // until parsing finishes.
    val loadingProposalsResult: LottieCompositionResult = rememberLottieComposition(
        LottieCompositionSpec.Asset(
            "animations/proposals_loading_animation_lottie.json"
        )
    )
    // The "**" key path matches every layer, so every color property in the animation takes the
    // theme's animation tint.
    val colorWhite: LottieDynamicProperties = rememberLottieDynamicProperties(
        rememberLottieDynamicProperty(
            LottieProperty.COLOR,
            AppTheme.colors.animationTint.toArgb(),
            "**"
        )
    )
    // Int.MAX_VALUE iterations make Lottie loop forever, and the height is fixed at 72 dp.
    LottieAnimation(
        composition = loadingProposalsResult.value,
        modifier = Modifier.height(72.dp),
        iterations = Int.MAX_VALUE,
        dynamicProperties = colorWhite
    )
}
