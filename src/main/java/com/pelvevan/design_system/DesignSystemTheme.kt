package com.pelvevan.design_system

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import via.rider.design_system.RiderDesignSystemConfig

/**
 * Process-wide design system set up once by the application with the rider app's token sets.
 * Views outside Compose read their colours here; Compose content reads the theme objects.
 */
class DesignSystemTheme private constructor(private val config: RiderDesignSystemConfig) {

    /** The dark set is used when the context's configuration is in night mode. */
    fun getColors(context: Context) = colorsFor(context.resources.configuration)

    private fun colorsFor(configuration: Configuration): ViaColors {
        val night = configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
            Configuration.UI_MODE_NIGHT_YES
        return if (night) config.darkColors else config.lightColors
    }

    fun colors(context: Context) = getColors(context)

    fun theme(context: Context) = ViewTheme(getColors(context))

    /** The theme for the device's current night mode. */
    fun theme() = currentTheme

    /** The marker and label colours for the context's night mode. */
    fun palette(context: Context) = getColors(context).palette()

    /** The theme for the device's current night mode, for callers without a context. */
    val currentTheme get() = ViewTheme(colorsFor(Resources.getSystem().configuration))
    fun getTheme() = currentTheme

    /** The colours classic views take from the current theme. */
    class ViewTheme(val colors: ViaColors) {
        fun colors() = colors
        fun brandBaseColor() = Color(colors.getViaBrandBase())
        fun labelButton() = Color(colors.getLabelButton())
        fun labelButtonInvert() = Color(colors.getLabelButtonInvert())
    }

    companion object {
        @Volatile
        private var configured: DesignSystemTheme? = null

        @JvmStatic
        fun init(config: RiderDesignSystemConfig) {
            configured = DesignSystemTheme(config)
        }

        /** Before init, the default rider configuration is used. */
        @JvmStatic
        fun getInstance(): DesignSystemTheme =
            configured ?: DesignSystemTheme(RiderDesignSystemConfig()).also { configured = it }

        fun create() = getInstance()
        fun instance() = getInstance()

        @get:JvmName("instanceValue")
        val instance: DesignSystemTheme get() = getInstance()

        /** The theme for the device's current night mode. */
        @get:JvmName("currentValue")
        val current: ViewTheme get() = getInstance().currentTheme

        val colors get() = AppTheme.colors
        val dimensions get() = AppTheme.dimensions
        val typography get() = AppTheme.typography
    }
}

@Composable
fun DesignSystemTheme(content: @Composable () -> Unit) = AppTheme(content)
