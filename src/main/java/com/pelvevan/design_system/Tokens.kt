package com.pelvevan.design_system

import androidx.compose.ui.graphics.Color

/** Marker type under which the app's dependency graph hands out the design system's colour set. */
interface DesignSystemColors

object DesignTokens {
    val shadowColor = Color(0xFF000000)

    /** Translucent "glass" surfaces drawn over the map. */
    object GlassColorsDefaults {
        val surface = Color(0xB8FFFFFF)
        val onSurface = Color(0xFF1B1D21)
        fun defaultBackground() = Color(0xF2FFFFFF)

        /** Gradient of a progress ring with plenty left: teal into green. */
        val ringStartColor = Color(0xFF008070)
        val ringEndColor = Color(0xFF34B86A)

        /** Gradient of a ring running low: amber into orange. */
        val warningStartColor = Color(0xFFFFB020)
        val warningEndColor = Color(0xFFF07A1A)

        /** Gradient of a ring at its limit: red into deep red. */
        val errorStartColor = Color(0xFFEF5350)
        val errorEndColor = Color(0xFFC62828)
    }
}

object GlassColors {
    fun surface() = DesignTokens.GlassColorsDefaults.surface
}

object PlexPalette {
    val shadow = Color(0x29000000)
}

/**
 * Raw glass palette. The functions give packed colour values (Color.value), the form ViaColors
 * is built from; the properties are ready Compose colours.
 */
object GlassColorsDefaults {
    val surface = DesignTokens.GlassColorsDefaults.surface
    val labelSecondary = Color(0xFF5A5F69)
    val timelineLine = Color(0xFFC9CDD3)
    val shadowColor = Color(0x29000000)
    fun shadowColor() = shadowColor

    fun halfImageBackground() = Color(0xFFFFFFFF).value
    fun positiveBtnBg() = Color(0xFF008070).value
    fun positiveBtnContent() = Color(0xFFFFFFFF).value
    fun negativeBtnBg() = Color(0xFFFFFFFF).value
    fun negativeBtnBorder() = Color(0xFFC9CDD3).value
    fun negativeBtnContent() = Color(0xFF1B1D21).value
    fun textField() = Color(0xFFF4F5F7).value
    fun textFieldDark() = Color(0xFF2A2D33).value
    fun textFieldBorder() = Color(0xFFC9CDD3).value
    fun textFieldClear() = Color(0xFF858B96).value
    fun infoBackground() = Color(0xFFE6F0FB).value
    fun infoContent() = Color(0xFF0B63C5).value
    fun successBackground() = Color(0xFFE5F4EA).value
    fun successContent() = Color(0xFF1E7F3C).value
    fun warningBackground() = Color(0xFFFFF2E0).value
    fun warningContent() = Color(0xFF8A4300).value
    fun errorBackground() = Color(0xFFFDECEC).value
    fun errorContent() = Color(0xFFC62828).value
    fun content() = Color(0xFF1B1D21).value
    fun contentDark() = Color(0xFFF4F5F7).value
    fun caption() = Color(0xFF5A5F69).value
    fun footer() = Color(0xF2FFFFFF).value
    fun button() = Color(0xFF008070).value
    fun buttonContentDark() = Color(0xFF1B1D21).value
    fun buttonContentLight() = Color(0xFFFFFFFF).value
    fun overlay() = Color(0x66000000).value
    fun overlayDark() = Color(0x99000000).value
    fun scrim() = Color(0x66000000).value
    fun topBarContent() = Color(0xFF1B1D21).value
    fun topBarBtnBg() = Color(0xB8FFFFFF).value
    fun topBarBtnBorder() = Color(0xFFDDE0E4).value
    fun textPrimary() = Color(0xFF1B1D21).value
    fun textSecondary() = Color(0xFF5A5F69).value
    fun textTertiary() = Color(0xFF858B96).value
    fun textDisabled() = Color(0xFFB4B8BF).value
    fun textInverse() = Color(0xFFFFFFFF).value
    fun textLink() = Color(0xFF0B63C5).value
    fun textLinkDark() = Color(0xFF7DB4F0).value
    fun iconPrimary() = Color(0xFF1B1D21).value
    fun iconSecondary() = Color(0xFF5A5F69).value
    fun iconDisabled() = Color(0xFFB4B8BF).value
    fun iconInverse() = Color(0xFFFFFFFF).value
    fun divider() = Color(0xFFDDE0E4).value
    fun dividerStrong() = Color(0xFFB4B8BF).value
    fun surfaceElevated() = Color(0xFFFFFFFF).value
    fun selection() = Color(0xFFDEF7F4).value
    fun highlight() = Color(0xFF008070).value
    fun shadow() = Color(0x29000000).value
}
