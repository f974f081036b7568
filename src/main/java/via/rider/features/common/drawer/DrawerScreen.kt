package via.rider.features.common.drawer

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.dp

/**
 * A screen the [DrawerRouter] shows in the main drawer: [Regular] screens sit in the draggable drawer over
 * the map, [Modal] screens cover the map, the others show no drawer content.
 */
sealed class DrawerScreen {

    override fun toString(): String = javaClass.simpleName

    /** A screen without state: any two instances of the same class are equal. */
    abstract class Stateless : DrawerScreen() {
        override fun equals(other: Any?): Boolean = other != null && other.javaClass == javaClass
        override fun hashCode(): Int = javaClass.hashCode()
    }

    /** No drawer at all; the router starts here. */
    class Hidden : Stateless()

    /** A drawer without content, shown while the next screen is not known yet. */
    class Empty : Stateless()

    /** The map's own screen: the drawer container is hidden on it. */
    class Default : Stateless()

    /** The main drawer of the legacy map. */
    class Main : Stateless()

    /** The drawer has collapsed; the map padding is measured again. */
    object Collapsed : DrawerScreen()

    /** Marks screens of the booking flow. */
    interface Booking

    /** A screen in the draggable drawer over the map. */
    abstract class Regular : DrawerScreen() {

        /** Wraps the whole drawer: back handling and composition locals of the screen go here. */
        @Composable
        open fun WithScope(content: @Composable (interactionSource: MutableInteractionSource) -> Unit) {
            content(rememberInteractionSource())
        }

        /** Measures the screen before the drawer is drawn and reports its height in pixels. */
        @Composable
        open fun MeasureHeightBeforeRender(onHeightCallback: (height: Int) -> Unit, content: @Composable () -> Unit) {
            content()
        }

        @Composable
        abstract fun Content(
            onHeightChanged: (height: Int) -> Unit,
            onLayoutCoordinates: (LayoutCoordinates) -> Unit,
            interactionSource: MutableInteractionSource
        )

        /** The sticky header above the content; null for none. */
        open fun header(): (@Composable () -> Unit)? = null

        /** A modal shown above the drawer, driven by the screen itself. */
        @Composable
        open fun FloatingModal() = Unit

        @Composable
        open fun Footer() = Unit

        @Composable
        fun Wrapper(content: @Composable (interactionSource: MutableInteractionSource) -> Unit) = WithScope(content)

        @Composable
        fun DraggableSetup(onHeightChanged: (height: Int) -> Unit, content: @Composable () -> Unit) =
            MeasureHeightBeforeRender(onHeightChanged, content)

        @Composable
        fun Handle() {
            header()?.invoke()
        }

        val contentSlot: @Composable () -> Unit get() = { FloatingModal() }

        @Composable
        protected fun rememberInteractionSource(): MutableInteractionSource = remember { MutableInteractionSource() }
    }

    /** A regular screen that measures its content before the drawer is drawn. */
    abstract class Base : Regular()

    /** A regular screen with its own content, footer and floating modal. */
    abstract class DrawerScreenBase : Regular()

    /** A screen that covers the map, with a header on the [background] colour above its body. */
    abstract class Modal : DrawerScreen() {
        enum class Background { PRIMARY, SECONDARY }

        open val background: Background get() = Background.SECONDARY

        open val shape: RoundedCornerShape get() = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)

        /** Drawn on the background colour above the body; null for none. */
        open val header: (@Composable () -> Unit)? get() = null

        val cornerShape: RoundedCornerShape get() = shape

        val backgroundContent: (@Composable () -> Unit)? get() = header

        @Composable
        open fun WithScope(content: @Composable () -> Unit) {
            content()
        }

        @Composable
        abstract fun Content()

        @Composable
        open fun Footer() = Unit

        @Composable
        fun Header(content: @Composable () -> Unit) = WithScope(content)

        @Composable
        fun Body() = Content()
    }
}
