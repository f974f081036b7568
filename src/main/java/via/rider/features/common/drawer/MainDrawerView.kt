/*
 * Hosts the app's bottom drawer in a Compose view. It draws whichever screen the router publishes,
 * and an optional announcement sheet alongside it. Content collects the router's screen and
 * announcement flows. A Regular screen gets a PlexDrawer, a Modal screen gets a PlexModalDrawer,
 * and the announcement is drawn independently of either. Height reports fan out to an external
 * callback, a StateFlow and the accessibility helper. Layout coordinates captured during
 * composition drive dispatchTouchEvent, which leaves unconsumed any fresh touch that starts above
 * a collapsed regular drawer.
 */
package via.rider.features.common.drawer

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.graphics.Insets
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.pelvevan.design_system.atom.PlexCtaButton
import com.pelvevan.design_system.atom.PlexDrawer
import com.pelvevan.design_system.atom.PlexDrawerConfig
import com.pelvevan.design_system.atom.CtaButtonDefaults
import com.pelvevan.design_system.extension.conditional
import com.pelvevan.design_system.molecule.PlexAlertModalBottomSheet
import com.pelvevan.design_system.DesignSystemComponents
import com.pelvevan.design_system.PlexTheme
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import via.rider.features.alternative_lines.AlternativeLinesViewModel
import via.rider.features.common.accessibility.AccessibilityVisibilityHelper
import via.rider.features.common.accessibility.di.AccessibilityVisibilityProvider
import via.rider.features.common.drawer.di.DrawerRouterProvider
import via.rider.features.common.ui.PlexModalDrawer
import via.rider.features.trip_details.ui.DraggableRideDetailsDrawerScreen
import via.rider.infra.logging.ViaLogger
import via.rider.util.ViewIdUtil

/**
 * The context must be a FragmentActivity, because the view model lookup casts it. Any other
 * context throws ClassCastException while the view is being constructed.
 */
class MainDrawerView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractComposeView(context, attrs, defStyleAttr) {

    private val logger = ViaLogger.getLogger(MainDrawerView::class.java)
    /**
     * Content and dispatchTouchEvent both read this router's flows, so touch routing follows the
     * same screen and announcement state that is being rendered.
     */
    private val router = DrawerRouterProvider.createRouter(context.applicationContext)
    private val accessibilityHelper: AccessibilityVisibilityHelper = AccessibilityVisibilityProvider
        .provideVisibilityHelper(context.applicationContext)

    /**
     * Scoped to the activity, so this is the same instance other activity-scoped users get. Only
     * isBottomSheetVisible is read from it, by isDrawerExpanded.
     */
    private val viewModel =
        ViewModelProvider(context as FragmentActivity)[AlternativeLinesViewModel::class.java]

    /**
     * Written by both the drawer's outer modifier and the screen content's callback; whichever
     * reported last wins. While it is null, regular-drawer touches are not consumed.
     */
    private var layoutCoordinates: LayoutCoordinates? = null

    /**
     * Starts as a no-op, so height reports that arrive before setDrawerHeightCallback are simply
     * dropped.
     */
    private var drawerHeightCallback: (drawerHeight: Int) -> Unit = ::ignoreHeight

    /**
     * Starts at 0 until the first height report. Because it is a StateFlow, setting the same
     * height again does not emit.
     */
    private val drawerHeightMutableFlow = MutableStateFlow(0)
    val drawerHeightFlow: StateFlow<Int> = drawerHeightMutableFlow

    /**
     * Compose state, so a call to setSystemBarInsets from outside composition recomposes the
     * regular drawer's top padding and the insets passed to PlexDrawer.
     */
    private val systemBarInsets = mutableStateOf(Insets.NONE)

    @Composable
    private fun showAnnouncementDrawer(announcementScreen: AnnouncementScreen) {
        // Back presses go through the same dismiss rule as the sheet, so a non-cancellable
        // announcement also ignores back.
        BackHandler(onBack = { onAnnouncementDismissAction(announcementScreen) })

        // The secondary slot gets a button only when both the text and the click handler are set;
        // if either is null the slot is passed null.
        PlexAlertModalBottomSheet(
            title = announcementScreen.title,
            subtitle = announcementScreen.message,
            isVisible = true,
            isCancellable = announcementScreen.isCancellable,
            onCollapse = ::onAccessibilityCollapse,
            onExpand = ::onAccessibilityExpand,
            onDismiss = { onAnnouncementDismissAction(announcementScreen) },
            arrangement = announcementScreen.buttonArrangement,
            primaryButton = { renderAnnouncementPrimaryButton(announcementScreen) },
            secondaryButton = if (announcementScreen.secondaryButtonText != null
                && announcementScreen.onSecondaryButtonClick != null
            ) {{ renderAnnouncementSecondaryButton(announcementScreen) }} else null
        )
    }

    /**
     * Expanding the sheet hides the background views from accessibility, and collapsing it shows
     * them again.
     */
    private fun onAccessibilityCollapse() = accessibilityHelper.showBackgroundView()
    private fun onAccessibilityExpand() = accessibilityHelper.hideBackgroundView()

    /**
     * Dismissing only asks the router to hide; none of the announcement's click actions run on
     * dismiss.
     */
    private fun onAnnouncementDismissAction(announcementScreen: AnnouncementScreen) {
        if (announcementScreen.isCancellable) { router.hide() }
    }

    @Composable
    private fun renderAnnouncementPrimaryButton(announcementScreen: AnnouncementScreen) {
        PlexCtaButton(
            text = announcementScreen.primaryButtonText,
            colors = when (announcementScreen.style) {
                AnnouncementStyle.DEFAULT -> CtaButtonDefaults.primaryButtonColors()
                AnnouncementStyle.IMPORTANT -> CtaButtonDefaults.destructiveButtonColors()
            },
            onClick = { onAnnouncementPrimaryClick(announcementScreen) },
        )
    }

    /**
     * The router is told to hide first, so anything the action itself does through the router
     * happens after the hide.
     */
    private fun onAnnouncementPrimaryClick(announcementScreen: AnnouncementScreen) {
        router.hide()
        announcementScreen.onPrimaryButtonClick.invoke()
    }

    @Composable
    private fun renderAnnouncementSecondaryButton(announcementScreen: AnnouncementScreen) {
        PlexCtaButton(
            text = announcementScreen.secondaryButtonText,
            colors = CtaButtonDefaults.secondaryButtonColors(),
            onClick = { onAnnouncementSecondaryClick(announcementScreen) },
        )
    }

    private fun onAnnouncementSecondaryClick(announcementScreen: AnnouncementScreen) {
        router.hide()
        // This button is only rendered when the handler is non-null, so the safe call here acts as
        // a guard.
        announcementScreen.onSecondaryButtonClick?.invoke()
    }

    @Composable
    override fun Content() {
        // collectAsState recomposes Content whenever either flow emits. A screen that is neither
        // Regular nor Modal renders nothing, but an announcement can still appear.
        val screen    = router.drawerScreenFlow.collectAsState().value
        val announcement = router.getAnnouncementFlow().collectAsState().value

        when (screen) {
            is DrawerScreen.Regular -> renderRegularDrawer(screen)
            is DrawerScreen.Modal   -> renderModalDrawer(screen)
            else               -> Unit
        }

        announcement?.let { showAnnouncementDrawer(it) }
    }

    @Composable
    private fun renderModalDrawer(screen: DrawerScreen.Modal) {
        DesignSystemComponents.ModalContainer {
            screen.Header {
                // A height of 0.dp or less means no cap. A positive height wraps the content up to
                // that cap: with 400.dp, a 250dp body renders at 250dp and a 600dp body stops at
                // 400dp.
                val drawerConfiguration = LocalDrawerConfiguration.current
                val systemBalanceHeight = drawerConfiguration.height > 0.dp

                PlexModalDrawer(
                    modifier = Modifier
                        .conditional(systemBalanceHeight) {
                            Modifier.wrapContentHeight().heightIn(max = drawerConfiguration.height)
                        }
                        .conditional(drawerConfiguration.addStatusBarPadding) { statusBarsPadding() },
                    drawerContent = { screen.Body() },
                    topContent = screen.backgroundContent,
                    bottomContent = { screen.Footer() },
                    backgroundColor = when (screen.background) {
                        DrawerScreen.Modal.Background.PRIMARY   -> PlexTheme.colors.primary
                        DrawerScreen.Modal.Background.SECONDARY -> PlexTheme.colors.secondary
                    },
                    shape = screen.cornerShape,
                )
            }
        }
    }

    @Composable
    private fun renderRegularDrawer(screen: DrawerScreen.Regular) {
        // Converts the pixel inset to dp. For example, a 63px top inset at density 2.625 gives
        // 24.dp. It is applied only when addStatusBarPadding is set.
        val density = LocalDensity.current.density
        val topInset = Dp(systemBarInsets.value.top / density)

        DesignSystemComponents.ModalContainer {
            // The interaction source from Wrapper is handed to both the screen content and
            // PlexDrawer. DraggableSetup's height reports go to onRegularDrawerHeightChanged.
            screen.Wrapper { interactionSource ->
                screen.DraggableSetup(
                    onHeightChanged = { onRegularDrawerHeightChanged(screen, it) }
                ) {
                    // Size rules for the modifier below. Draggable drawers get no size modifier.
                    // Non-draggable ones use fillMaxHeight when takesAllHeight is set, which wins
                    // over height. Otherwise a positive height fixes the size, and anything else
                    // leaves the drawer wrapping its content.
                    val drawerConfiguration = LocalDrawerConfiguration.current

                    // For the draggable ride-details screen, the physical height only feeds
                    // accessibility, because its other handlers skip accessibility. Other
                    // draggable screens publish it everywhere. Non-draggable screens send it only
                    // to accessibility, since their published height comes from the content's
                    // onHeightChanged.
                    val physicalHeightCallback: (Int) -> Unit = when {
                        drawerConfiguration.draggable && screen is DraggableRideDetailsDrawerScreen ->
                            ::onDrawerHeightUpdated
                        drawerConfiguration.draggable ->
                            ::onDraggableHeightChanged
                        else -> ::onDrawerHeightUpdated
                    }
                    // As for a modal, a height of 0.dp means no cap: the drawer wraps its content.
                    PlexDrawer(
                        modifier = (if (!drawerConfiguration.draggable) (if (drawerConfiguration.takesAllHeight)
                            Modifier.fillMaxHeight() else if (drawerConfiguration.height > 0.dp)
                            Modifier.height(drawerConfiguration.height) else Modifier) else Modifier)
                            .conditional(drawerConfiguration.addStatusBarPadding) { padding(top = topInset) }
                            .semantics { testTagsAsResourceId = true }
                            .testTag(ViewIdUtil.addPrefix("draggableSignId"))
                            .onGloballyPositioned(::onDrawerCoordinatesChanged),
                        drawerContent = {
                            screen.Content(
                                onHeightChanged = { onRegularHeightChanged(screen, it) },
                                onLayoutCoordinates = ::onDrawerLayoutPositioned,
                                interactionSource = interactionSource
                            )
                        },
                        footer = { screen.Footer() },
                        stickyHeader = { screen.Handle() },
                        insets = systemBarInsets.value,
                        drawerConfig = drawerConfiguration.settings?.let { settings ->
                            PlexDrawerConfig(
                                peekHeight = settings.additionalVisibilityHeight,
                                initiallyCollapsed = settings.startWithCollapsedState,
                                expandableConfiguration = settings.expandableConfiguration,
                                onDraggableSignTap = settings.onTap,
                                draggableSignConfig = settings.draggableSignConfig,
                            )
                        },
                        onHeightChange = physicalHeightCallback,
                        color = drawerConfiguration.color,
                        swipeableState = drawerConfiguration.swipeableState,
                        showDivider = drawerConfiguration.showDrawerHeaderDivider,
                        source = interactionSource
                    )
                    // Floating content of the screen (for example a modal) sits over the drawer.
                    screen.contentSlot()
                }
            }
        }
    }

    /**
     * An announcement or modal gets every touch, and the announcement is checked first. Regular
     * drawers, and the case with no screen, go through dispatchDrawerTouch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val modalScreenActive     = router.drawerScreenFlow.value is DrawerScreen.Modal
        val announcementActive = router.getAnnouncementFlow().value != null

        return when {
            // Announcement: always delegate to Compose normally.
            announcementActive -> super.dispatchTouchEvent(ev)
            // Modal: delegate directly.
            modalScreenActive  -> super.dispatchTouchEvent(ev)
            // Regular drawer: only pass on touches that the drawer should handle.
            else               -> dispatchDrawerTouch(ev)
        }
    }

    /**
     * Returning false leaves the event unconsumed, so the parent can route it elsewhere. Example
     * with the drawer top at y=800: a DOWN at y=500 returns false. A DOWN at 900 reaches Compose,
     * and a later MOVE at 500 still does, so a drag that leaves the drawer upward keeps streaming.
     */
    private fun dispatchDrawerTouch(ev: MotionEvent): Boolean {
        val coords = layoutCoordinates ?: return false
        if (!coords.isAttached) return false
        // While the bottom sheet tracked by the view model is visible, every touch is passed on
        // regardless of position.
        if (isDrawerExpanded()) {
            return super.dispatchTouchEvent(ev)
        }
        if (ev.y >= coords.positionInRoot().y) {
            return super.dispatchTouchEvent(ev)
        }
        if (ev.y < coords.positionInRoot().y &&
            (ev.action == MotionEvent.ACTION_MOVE || ev.action == MotionEvent.ACTION_UP)
        ) {
            return super.dispatchTouchEvent(ev)
        }

        return false
    }

    /**
     * Replaces any earlier callback; only one listener is kept.
     */
    fun setDrawerHeightCallback(callback: (drawerHeight: Int) -> Unit) {
        drawerHeightCallback = callback
    }

    fun setSystemBarInsets(systemBarInsets: Insets) {
        this.systemBarInsets.value = systemBarInsets
    }

    /**
     * Fed by DraggableSetup. The ride-details screen is skipped here because its accessibility
     * height comes from PlexDrawer's onHeightChange.
     */
    private fun onRegularDrawerHeightChanged(screen: DrawerScreen.Regular, height: Int) {
        logger.verbose("Drawer height: $height")
        drawerHeightCallback.invoke(height)
        drawerHeightMutableFlow.value = height
        if (screen !is DraggableRideDetailsDrawerScreen) {
            accessibilityHelper.setMainDrawerHeight(height)
        }
    }

    /**
     * Used for draggable screens other than ride details, where PlexDrawer's physical height is
     * the published value.
     */
    private fun onDraggableHeightChanged(height: Int) {
        logger.verbose("Drawer height: $height")
        drawerHeightCallback.invoke(height)
        drawerHeightMutableFlow.value = height
        accessibilityHelper.setMainDrawerHeight(height)
    }

    /**
     * Updates only the accessibility helper, leaving the callback and the flow untouched.
     */
    private fun onDrawerHeightUpdated(height: Int) = accessibilityHelper.setMainDrawerHeight(height)

    /**
     * Fed by the screen content. It has the same body as onRegularDrawerHeightChanged, so both
     * sources write the callback and the flow, and the latest report wins.
     */
    private fun onRegularHeightChanged(screen: DrawerScreen.Regular, height: Int) {
        logger.verbose("Drawer height: $height")
        drawerHeightCallback.invoke(height)
        drawerHeightMutableFlow.value = height
        if (screen !is DraggableRideDetailsDrawerScreen) {
            accessibilityHelper.setMainDrawerHeight(height)
        }
    }

    /**
     * Shares the layoutCoordinates field with onDrawerCoordinatesChanged; the last layout pass to
     * report overwrites the other.
     */
    private fun onDrawerLayoutPositioned(layoutCoordinates: LayoutCoordinates) {
        this.layoutCoordinates = layoutCoordinates
    }

    private fun onDrawerCoordinatesChanged(layoutCoordinates: LayoutCoordinates) {
        this.layoutCoordinates = layoutCoordinates
    }

    /**
     * The default for drawerHeightCallback; it discards the height.
     */
    private fun ignoreHeight(height: Int) { }

    /**
     * Read at touch time from the view model's current value, not from Compose state.
     */
    private fun isDrawerExpanded(): Boolean = viewModel.isBottomSheetVisible.value
}
