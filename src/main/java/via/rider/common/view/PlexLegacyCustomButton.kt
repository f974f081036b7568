/*
 * Shows a button that is tinted with the brand base color once, when it is created; every later
 * setEnabled call then sets its opacity and picks a label color that stays readable on that color.
 * The getters below read the design system theme again each time they are used.
 */
package via.rider.common.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.graphics.ColorUtils
import com.pelvevan.design_system.DesignSystemTheme
import via.rider.components.CustomButton

/**
 * A simple subclass of [CustomButton] that tints the background drawable with the brand base color.
 */
class PlexLegacyCustomButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : CustomButton(context, attrs, defStyle) {

    private val designSystem = DesignSystemTheme.Companion.getInstance()


    private val brandBaseColor get() = designSystem.theme(context).brandBaseColor()
    private val labelButton get() = designSystem.theme(context).labelButton()
    private val labelButtonInvert get() = designSystem.theme(context).labelButtonInvert()

    /**
     * Keeps labelButton when its contrast ratio against the brand base color is at least 4.5. For
     * example, a ratio of 3.2 falls back to labelButtonInvert.
     */
    private val labelColor get() : Color {
        // minimum contrast ratio between label and background
        val allowedContrast = 4.5
        val contrast = ColorUtils.calculateContrast(labelButton.toArgb(), brandBaseColor.toArgb())
        return if (contrast >= allowedContrast) labelButton else labelButtonInvert
    }

    init {
        // SRC_ATOP paints the color only where the background drawable already has pixels, so the
        // drawable's shape and transparency are kept.
        background.setColorFilter(brandBaseColor.toArgb(), PorterDuff.Mode.SRC_ATOP)
    }

    override fun setEnabled(enabled: Boolean) {
        // A disabled button is drawn at half opacity.
        alpha = if (enabled) 1f else 0.5f
        super.setEnabled(enabled)
        setTextColor(labelColor.toArgb())
    }
}
