/*
 * Builds the light and dark semantic color sets once, as top-level properties, and hands out the
 * same two ViaColors instances through plain getters. Each set goes to the ViaColors constructor
 * positionally, so only its place in the list ties a value to its role, and reordering arguments
 * moves colors between roles. Most slots come from GlassColorsDefaults, and several defaults fill
 * more than one slot, such as successBackground twice in the light set. A run of six slots takes
 * ColorPalette colors as Color.value, the packed ULong form rather than Color. The two sets fill
 * those six slots in different orders. The dark set uses the Dark variants of text field, content,
 * overlay and link text where the light set uses the plain ones.
 */
package via.rider.design_system

import com.pelvevan.design_system.GlassColorsDefaults
import com.pelvevan.design_system.ViaColors

// Semantic color set used by the light theme.
private val lightTokens: ViaColors = ViaColors(
    GlassColorsDefaults.halfImageBackground(),
    GlassColorsDefaults.positiveBtnBg(),
    GlassColorsDefaults.textField(),
    GlassColorsDefaults.positiveBtnContent(),
    GlassColorsDefaults.infoBackground(),
    GlassColorsDefaults.negativeBtnBg(),
    GlassColorsDefaults.infoContent(),
    GlassColorsDefaults.negativeBtnBorder(),
    GlassColorsDefaults.negativeBtnContent(),
    GlassColorsDefaults.content(),
    GlassColorsDefaults.caption(),
    GlassColorsDefaults.footer(),
    GlassColorsDefaults.button(),
    GlassColorsDefaults.buttonContentDark(),
    GlassColorsDefaults.successBackground(),
    GlassColorsDefaults.successBackground(),
    GlassColorsDefaults.overlay(),
    GlassColorsDefaults.successContent(),
    GlassColorsDefaults.warningBackground(),
    GlassColorsDefaults.warningContent(),
    GlassColorsDefaults.errorBackground(),
    GlassColorsDefaults.errorContent(),
    GlassColorsDefaults.topBarContent(),
    GlassColorsDefaults.scrim(),
    GlassColorsDefaults.buttonContentLight(),
    GlassColorsDefaults.caption(),
    GlassColorsDefaults.topBarBtnBg(),
    GlassColorsDefaults.textFieldBorder(),
    GlassColorsDefaults.positiveBtnContent(),
    GlassColorsDefaults.textFieldClear(),
    GlassColorsDefaults.topBarBtnBorder(),
    GlassColorsDefaults.topBarContent(),
    ColorPalette.getSecondary().value,
    ColorPalette.getError().value,
    ColorPalette.getBackground().value,
    ColorPalette.getSurface().value,
    ColorPalette.getOnPrimary().value,
    ColorPalette.getPrimary().value,
    GlassColorsDefaults.textPrimary(),
    GlassColorsDefaults.textSecondary(),
    GlassColorsDefaults.textSecondary(),
    GlassColorsDefaults.textTertiary(),
    GlassColorsDefaults.textDisabled(),
    GlassColorsDefaults.textInverse(),
    GlassColorsDefaults.textLink(),
    GlassColorsDefaults.textPrimary(),
    GlassColorsDefaults.iconPrimary(),
    GlassColorsDefaults.iconSecondary(),
    GlassColorsDefaults.iconDisabled(),
    GlassColorsDefaults.iconInverse(),
    GlassColorsDefaults.divider(),
    GlassColorsDefaults.iconDisabled(),
    GlassColorsDefaults.dividerStrong(),
    GlassColorsDefaults.surfaceElevated(),
    GlassColorsDefaults.textPrimary()
)

// Semantic color set used by the dark theme.
private val darkTokens: ViaColors = ViaColors(
    GlassColorsDefaults.halfImageBackground(),
    GlassColorsDefaults.positiveBtnBg(),
    GlassColorsDefaults.textFieldDark(),
    GlassColorsDefaults.infoContent(),
    GlassColorsDefaults.negativeBtnBg(),
    GlassColorsDefaults.infoBackground(),
    GlassColorsDefaults.positiveBtnContent(),
    GlassColorsDefaults.negativeBtnBorder(),
    GlassColorsDefaults.negativeBtnContent(),
    GlassColorsDefaults.contentDark(),
    GlassColorsDefaults.buttonContentDark(),
    GlassColorsDefaults.button(),
    GlassColorsDefaults.footer(),
    GlassColorsDefaults.caption(),
    GlassColorsDefaults.selection(),
    GlassColorsDefaults.successBackground(),
    GlassColorsDefaults.overlayDark(),
    GlassColorsDefaults.successContent(),
    GlassColorsDefaults.warningBackground(),
    GlassColorsDefaults.warningContent(),
    GlassColorsDefaults.errorBackground(),
    GlassColorsDefaults.errorContent(),
    GlassColorsDefaults.scrim(),
    GlassColorsDefaults.topBarContent(),
    GlassColorsDefaults.caption(),
    GlassColorsDefaults.buttonContentLight(),
    GlassColorsDefaults.textFieldClear(),
    GlassColorsDefaults.positiveBtnContent(),
    GlassColorsDefaults.textFieldBorder(),
    GlassColorsDefaults.errorContent(),
    GlassColorsDefaults.topBarContent(),
    GlassColorsDefaults.topBarBtnBorder(),
    ColorPalette.getOutline().value,
    ColorPalette.getPrimary().value,
    ColorPalette.getOnPrimary().value,
    ColorPalette.getSurface().value,
    ColorPalette.getBackground().value,
    ColorPalette.getError().value,
    GlassColorsDefaults.textSecondary(),
    GlassColorsDefaults.textPrimary(),
    GlassColorsDefaults.textPrimary(),
    GlassColorsDefaults.iconDisabled(),
    GlassColorsDefaults.textDisabled(),
    GlassColorsDefaults.textDisabled(),
    GlassColorsDefaults.iconInverse(),
    GlassColorsDefaults.halfImageBackground(),
    GlassColorsDefaults.textLinkDark(),
    GlassColorsDefaults.textTertiary(),
    GlassColorsDefaults.surfaceElevated(),
    GlassColorsDefaults.surfaceElevated(),
    GlassColorsDefaults.warningBackground(),
    GlassColorsDefaults.surfaceElevated(),
    GlassColorsDefaults.textTertiary(),
    GlassColorsDefaults.highlight(),
    GlassColorsDefaults.shadow()
)

/**
 * Returns the dark set built at initialization; each call yields the same instance, so all callers
 * share one object.
 */
fun getDarkTokens(): ViaColors {
    // The first access to either getter initializes both sets, which in turn loads the
    // ColorPalette companion through its getters.
    return darkTokens
}

/**
 * Light counterpart of getDarkTokens, returning the single shared light instance on every call.
 */
fun getLightTokens(): ViaColors {
    return lightTokens
}
