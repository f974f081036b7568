/*
 * Holds a fixed set of Compose colors as private companion values and exposes each through a
 * static getter, so Java callers reach them without the Companion reference. Each value is built
 * once along with the companion. Outline and background share one ARGB literal, as do secondary
 * and onPrimary, so editing one leaves its twin unchanged.
 */
package via.rider.design_system

import androidx.compose.ui.graphics.Color

internal class ColorPalette {
    companion object {
        private val secondary: Color = Color(0xFF70DBCE)
        private val outline: Color = Color(0xFF008070)
        private val primary: Color = Color(0xFFDEF7F4)
        private val onPrimary: Color = Color(0xFF70DBCE)
        private val surface: Color = Color(0xFF15BCA8)
        private val background: Color = Color(0xFF008070)
        private val error: Color = Color(0xFF005C51)

        @JvmStatic
        fun getPrimary(): Color {
            return primary
        }

        @JvmStatic
        fun getOnPrimary(): Color {
            return onPrimary
        }

        @JvmStatic
        fun getSurface(): Color {
            return surface
        }

        @JvmStatic
        fun getBackground(): Color {
            return background
        }

        @JvmStatic
        fun getError(): Color {
            return error
        }

        @JvmStatic
        fun getOutline(): Color {
            return outline
        }

        @JvmStatic
        fun getSecondary(): Color {
            return secondary
        }
    }
}
