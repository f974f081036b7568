/*
 * Draws a tutorial overlay: a dimmed full-screen canvas with clear holes punched over target
 * shapes, plus a design-system tooltip placed above or below one highlighted shape.
 * TutorialOverlayWithViewModel gets the view model from the current ViewModelStoreOwner, collects
 * its ui state, reports visibility and passes the current step to TutorialOverlay. That composable
 * collects the step's shape state and draws nothing until it is a ShapeList. Then it fades in the
 * canvas and, when a tooltip shape exists, the tooltip. Tapping the tooltip area dismisses the
 * current step through the view model by the step's id.
 */
package via.rider.features.tutorial.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.helpers.DimensionHelper
import com.pelvevan.design_system.molecule.ArrowPosition
import com.pelvevan.design_system.molecule.PlexTooltip
import hinwech.neumunster.R
import timber.log.Timber
import via.rider.features.tutorial.model.TooltipPosition
import via.rider.features.tutorial.model.TutorialOverlayShapeState
import via.rider.features.tutorial.model.TutorialShape
import via.rider.features.tutorial.model.TutorialStep
import via.rider.features.tutorial.viewmodel.TutorialOverlayState
import via.rider.features.tutorial.viewmodel.TutorialOverlayViewModel

// 1. The public composable with ViewModel
@Composable
fun TutorialOverlayWithViewModel(
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color.Black,
    onVisibilityChange: (Boolean) -> Unit = {}
) {
    // checkNotNull throws IllegalStateException with this message when no owner is in the
    // composition, so this composable needs a host that provides one.
    val owner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }
    // A null key uses the default class-based key, so every call under the same owner shares one
    // instance; the owner's default creation extras are passed only when it has a default factory.
    val viewModel: TutorialOverlayViewModel = viewModel(
        viewModelStoreOwner = owner,
        key = null,
        extras = if (owner is HasDefaultViewModelProviderFactory)
            owner.defaultViewModelCreationExtras
        else
            CreationExtras.Empty
    )
    val uiState by viewModel.uiState.collectAsState()
    // This callback runs on every recomposition, not only when visibility changes, so callers may
    // receive the same value repeatedly.
    onVisibilityChange(uiState is TutorialOverlayState.Visible)
    val currentStep = uiState.currentStep
    // The onAction lambda captures currentStep from this composition; when it is null, tapping
    // does nothing.
    TutorialOverlay(
        modifier = modifier,
        backgroundColor = backgroundColor,
        step = currentStep,
        visible = uiState is TutorialOverlayState.Visible,
        onAction = { currentStep?.let { viewModel.onStepDismissed(it.id) } }
    )
}

// 2. The composable without a ViewModel
@Composable
private fun TutorialOverlay(
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color.Black,
    step: TutorialStep? = null,
    visible: Boolean = true,
    onAction: (() -> Unit)? = null
) {
    // With no step, nothing is drawn and no fade-out runs.
    if (step == null) return

    val shapeState by step.shapeState.collectAsState()
    // Any shape state other than ShapeList draws nothing, including the tooltip.
    if (shapeState !is TutorialOverlayShapeState.ShapeList) return

    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // The explicit cast is needed because shapeState is a delegated property, so the earlier
        // type check cannot smart-cast it.
        TutorialCanvas(
            modifier = modifier,
            backgroundColor = backgroundColor,
            shapes = (shapeState as TutorialOverlayShapeState.ShapeList).shapeList
        )
    }

    // When tooltipShape is null, only the canvas shows; the canvas has no click handler, so
    // nothing here can dismiss the step.
    val tooltipShape = (shapeState as TutorialOverlayShapeState.ShapeList).tooltipShape
    tooltipShape?.let {
        AnimatedVisibility(
            visible = visible,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            TutorialTooltip(
                modifier = modifier,
                step = step,
                backgroundShape = it,
                onAction = onAction
            )
        }
    }
}

/**
 * Chooses the tooltip layout from step.tooltipPosition; both layouts share the same click and
 * content wiring.
 */
@Composable
private fun TutorialTooltip(
    modifier: Modifier,
    step: TutorialStep,
    backgroundShape: TutorialShape,
    onAction: (() -> Unit)?
) {
    when (step.tooltipPosition) {
        TooltipPosition.BelowTarget -> {
            TooltipBelow(
                modifier = modifier,
                step = step,
                backgroundShape = backgroundShape,
                onAction = onAction
            )
        }

        TooltipPosition.AboveTarget -> {
            TooltipAbove(
                modifier = modifier,
                step = step,
                backgroundShape = backgroundShape,
                onAction = onAction
            )
        }
    }
}

/**
 * Places the tooltip so its bottom edge meets the top of the highlighted shape, with the arrow
 * pointing down.
 */
@Composable
private fun TooltipAbove(
    modifier: Modifier,
    step: TutorialStep,
    backgroundShape: TutorialShape,
    onAction: (() -> Unit)?
) {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val screenHeightDp = configuration.screenHeightDp.dp
    val localDensity = LocalDensity.current
    // topLeft.y is in pixels; it is converted to dp to match the padding units below.
    val tooltipMarginBottom = with(localDensity) {
        (backgroundShape.topLeft.y.toDp())
    }
    val layoutDirection = LocalLayoutDirection.current
    Timber.d("tooltipMarginBottom: " + tooltipMarginBottom)
    // The padding shortens the box so that its bottom lands on the shape's top. For example, a
    // screen height of 800dp, a status bar of 24dp and a shape top at 500dp give 800 + 24 − 500 =
    // 324dp.
    val bottomPadding = screenHeightDp +
            with(localDensity) {
                (DimensionHelper.getStatusBarHeight(context).toDp())
            } - tooltipMarginBottom


    // clickable comes before padding, so the padded area also takes taps and dismisses the step.
    Box(
        modifier = modifier
            .clickable { onAction?.invoke() }
            .fillMaxSize()
            .padding(bottom = bottomPadding),
        contentAlignment = Alignment.BottomCenter
    ) {
        // Arrangement.Bottom presses the tooltip against the shape. The arrow offset is the shape
        // width in dp minus the start spacing minus 28dp; for example, 120dp − 16dp − 28dp = 76dp.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(TutorialSpacing.spacing),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start
        ) {
            // Uses PlexTooltip from the design system
            PlexTooltip(
                arrowOffset = DimensionHelper.pxToDp(
                    context,
                    backgroundShape.width
                ).dp -
                        TutorialSpacing.spacing.calculateStartPadding(layoutDirection) -
                        28.dp,
                title = step.title,
                message = step.message,
                badgeText = stringResource(R.string.newTooltipBadgeText),
                arrowPosition = ArrowPosition.Bottom,
            )
        }
    }
}

/**
 * Places the tooltip just under the highlighted shape, with the arrow pointing up.
 */
@Composable
private fun TooltipBelow(
    modifier: Modifier,
    step: TutorialStep,
    backgroundShape: TutorialShape,
    onAction: (() -> Unit)?
) {
    val context = LocalContext.current
    // The top padding equals the shape's bottom edge converted to dp, so the tooltip starts right
    // below the shape; the box only fills the width, so its height wraps the tooltip plus that
    // padding.
    Box(
        modifier = modifier
            .clickable { onAction?.invoke() }
            .fillMaxWidth()
            .padding(top = DimensionHelper.pxToDp(context, backgroundShape.bottom).dp),
        contentAlignment = Alignment.TopCenter
    ) {
        // Here the arrow offset subtracts the theme's horizontalPadding instead of the spacing's
        // start padding; for example, 120dp − 16dp − 28dp = 76dp when that padding is 16dp.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(TutorialSpacing.spacing),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Uses PlexTooltip from the design system
            PlexTooltip(
                arrowOffset = ((DimensionHelper.pxToDp(
                    context,
                    backgroundShape.width
                ).dp) - PlexTheme.dimensions.horizontalPadding - 28.dp),
                title = step.title,
                message = step.message,
                badgeText = "New",
                arrowPosition = ArrowPosition.Top,
            )
        }
    }
}

/**
 * Dims the whole canvas area and then erases each given shape out of the dim layer.
 */
@Composable
private fun TutorialCanvas(
    modifier: Modifier,
    backgroundColor: Color,
    shapes: List<TutorialShape?>,
) {
    Canvas(
        modifier = modifier
            // Alpha lower than 1f is needed in order to support blendMode
            .graphicsLayer { this.alpha = 0.99f }
    ) {
        // The scrim is drawn first so the shapes drawn after it can clear holes through it.
        drawRect(backgroundColor, alpha = 0.5f)
        // Null entries in the list are skipped.
        shapes.forEach { shape -> shape?.let { drawTutorialShape(it) } }
    }
}

/**
 * Both branches draw with BlendMode.Clear, so the colour is ignored and the pixels become fully
 * transparent; coordinates and sizes are used as given, in pixels.
 */
private fun DrawScope.drawTutorialShape(
    shape: TutorialShape
) {
    // Rectangle clears with square corners, while Rounded uses its own x and y corner radii.
    when (shape) {
        is TutorialShape.Rectangle -> drawRoundRect(
            color = Color.Transparent,
            topLeft = Offset(shape.topLeft.x, shape.topLeft.y),
            size = Size(shape.size.width, shape.size.height),
            cornerRadius = CornerRadius.Zero,
            blendMode = BlendMode.Clear
        )

        is TutorialShape.Rounded -> drawRoundRect(
            color = Color.Transparent,
            topLeft = Offset(shape.topLeft.x, shape.topLeft.y),
            size = Size(shape.size.width, shape.size.height),
            cornerRadius = CornerRadius(shape.cornerRadius.x, shape.cornerRadius.y),
            blendMode = BlendMode.Clear
        )
    }
}
