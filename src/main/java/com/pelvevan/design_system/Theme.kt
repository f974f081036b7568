/*
 * Defines the design system's fixed light tokens and the Compose theme that applies them. A
 * private palette of raw colours and a few base text styles feed three immutable token classes,
 * for colours, sizes and text styles, and each is built once into a shared instance. The theme
 * objects all inherit the same accessors, so every group name they expose leads back to those
 * three instances. The AppTheme composable, and each wrapper that calls it, puts the colour tokens
 * into nested Material3 and Material colour schemes around the content.
 */
package com.pelvevan.design_system

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material.MaterialTheme as Material2Theme
import androidx.compose.material.lightColors
import androidx.compose.material3.MaterialTheme as Material3Theme
import androidx.compose.material3.lightColorScheme

// Light palette; every semantic token below maps onto one of these.
private val White = Color(0xFFFFFFFF)
/**
 * Surface is the pale grey behind secondary areas, and it is also the disabled fill:
 * backgroundDisabled, buttonDisabledContainer, disabledContent and onSurfaceDisabled all resolve
 * to it.
 */
private val Surface = Color(0xFFF4F5F7)
private val Ink = Color(0xFF1B1D21)
private val TextSecondary = Color(0xFF5A5F69)
private val TextTertiary = Color(0xFF858B96)
private val Disabled = Color(0xFFB4B8BF)
private val Divider = Color(0xFFDDE0E4)
/**
 * Brand is the most widely shared value: accent, primary, buttonContainer, markerTint,
 * timelineSolid and more read it, and AppTheme passes it to both Material schemes as primary, so
 * changing it also recolours Material components.
 */
private val Brand = Color(0xFF008070)
private val BrandDark = Color(0xFF005C51)
private val BrandLight = Color(0xFFDEF7F4)
private val Link = Color(0xFF0B63C5)
private val InfoLight = Color(0xFFE6F0FB)
private val Success = Color(0xFF1E7F3C)
private val Warning = Color(0xFFC25E00)
private val WarningDark = Color(0xFF8A4300)
private val WarningLight = Color(0xFFFFF2E0)
private val Error = Color(0xFFC62828)
private val ErrorLight = Color(0xFFF3B7B7)
/**
 * The top byte of these colours is alpha: Scrim is black at 0x66 (40%), and Ripple is Ink's colour
 * at 0x1F (about 12%).
 */
private val Scrim = Color(0x66000000)
private val Shadow = Color(0x29000000)
private val Ripple = Color(0x1F1B1D21)
private val Transparent = Color.Transparent

/**
 * Body is the base style: every style below copies it and so keeps the Ink colour, changing only
 * the fields it names. Label copies BodySmall, which makes it 14sp on 20sp lines at Medium weight.
 */
private val Body = TextStyle(fontSize = 16.sp, lineHeight = 22.sp, fontWeight = FontWeight.Normal, color = Ink)
private val BodyLarge = Body.copy(fontSize = 18.sp, lineHeight = 24.sp)
private val BodyBold = Body.copy(fontWeight = FontWeight.SemiBold)
private val BodySmall = Body.copy(fontSize = 14.sp, lineHeight = 20.sp)
private val Label = BodySmall.copy(fontWeight = FontWeight.Medium)
/**
 * Caption is the smallest style, 12sp on 16sp lines; bodySmall, badge(), badgeText, error and
 * etaLabel in PlexTypography all map to it.
 */
private val Caption = Body.copy(fontSize = 12.sp, lineHeight = 16.sp)
private val Title = Body.copy(fontSize = 20.sp, lineHeight = 26.sp, fontWeight = FontWeight.SemiBold)
private val Headline = Body.copy(fontSize = 24.sp, lineHeight = 30.sp, fontWeight = FontWeight.Bold)

@Immutable
class PlexColors internal constructor() {
    val accent: Color = Brand
    val accentText: Color = BrandDark
    val actionPrimary: Color = Brand
    val animationTint: Color = Brand
    val background: Color = White
    fun background(): Color = background
    val backgroundDefaultTransparent: Color = Transparent
    fun backgroundDisabled(): Color = Surface
    val backgroundOverlay: Color = Scrim
    val backgroundPrimary: Color = White
    fun backgroundPrimary(): Color = backgroundPrimary
    val backgroundSecondary: Color = Surface
    fun backgroundSelected(): Color = BrandLight
    val badgeBackground: Color = BrandLight
    fun badgeBackground(): Color = badgeBackground
    val badgeColor: Color = Brand
    val badgeContent: Color = BrandDark
    fun badgeContent(): Color = badgeContent
    fun badgeText(): Color = BrandDark
    val bannerBackground: Color = InfoLight
    val blue100: Color = InfoLight
    val border: Color = Divider
    val borderAvatar: Color = White
    val borderButton: Color = Brand
    val borderDefault: Color = Divider
    fun borderDefault(): Color = borderDefault
    val buttonBackground: Color = Brand
    val buttonContainer: Color = Brand
    val buttonContent: Color = White
    val buttonDisabledContainer: Color = Surface
    val buttonHighlight: Color = Brand
    val buttonHover: Color = BrandDark
    val buttonInfoContent: Color = White
    val carbon: Color = Ink
    // card resolves to Divider, the same as cardBorder, while cardBackground is White.
    val card: Color = Divider
    val cardBackground: Color = White
    val cardBorder: Color = Divider
    val cellBackground: Color = White
    val chipBorder: Color = Divider
    val chipContent: Color = Ink
    val chipContentSelected: Color = Brand
    val chipIcon: Color = Ink
    val chipText: Color = Ink
    val containerBackground: Color = White
    val content: Color = Ink
    val contentBackground: Color = White
    val contentColor: Color = Ink
    fun contentPrimary(): Color = Ink
    fun contentSelected(): Color = BrandDark
    fun currentLocationIconColor(): Color = Link
    val dashedLine: Color = TextTertiary
    val dayBackground: Color = Surface
    val defaultBorder: Color = Divider
    fun defaultIconColor(): Color = Ink
    val defaultText: Color = Ink
    val disabled: Color = Disabled
    val disabledBorder: Color = Divider
    // disabledContent and onSurfaceDisabled take the pale Surface grey, not the Disabled grey that
    // disabled and textDisabled use.
    val disabledContent: Color = Surface
    val disabledText: Color = Disabled
    val disclaimerBackground: Color = InfoLight
    val divider: Color = Divider
    fun divider(): Color = divider
    val dividerSmall: Color = Divider
    val draggableSign: Color = Divider
    val drawerBackground: Color = White
    val error: Color = Error
    val errorDisabled: Color = ErrorLight
    val etaLive: Color = Success
    // etaLiveHighlighted and liveSelected are White, unlike the Success green of etaLive and
    // liveDefault.
    val etaLiveHighlighted: Color = White
    val etaScheduled: Color = Ink
    val explanationText: Color = TextSecondary
    val footerBackground: Color = White
    val good: Color = Success
    val headerBackground: Color = White
    val highDemandBackground: Color = WarningLight
    val highDemandText: Color = WarningDark
    val icon: Color = Ink
    fun iconBackground(): Color = BrandLight
    val iconColor: Color = Ink
    val iconDefault: Color = TextSecondary
    val iconPrimary: Color = Ink
    val iconSecondary: Color = TextSecondary
    val iconTint: Color = Ink
    val infoBackground: Color = InfoLight
    val labelText: Color = TextSecondary
    fun lineColor(): Color = Brand
    val link: Color = Link
    val linkColor: Color = Link
    val liveDefault: Color = Success
    val liveIndicator: Color = Success
    val liveSelected: Color = White
    val markerTint: Color = Brand
    val mutedContent: Color = TextSecondary
    val noticeBackground: Color = WarningLight
    val noticeContent: Color = WarningDark
    val onPrimary: Color = White
    fun onSecondary(): Color = White
    val onSelectedContainer: Color = BrandDark
    val onSuccess: Color = White
    val onSuccessText: Color = White
    val onSurface: Color = Ink
    val onSurfaceDisabled: Color = Surface
    val onSurfaceSmall: Color = Ink
    val onSurfaceVariant: Color = TextSecondary
    val outline: Color = Divider
    fun outline(): Color = outline
    val outlineVariant: Color = Divider
    val primary: Color = Brand
    val primaryBackground: Color = White
    val primaryText: Color = Ink
    fun primaryTextColor(): Color = Ink
    val progressIndicator: Color = Brand
    val progressTrack: Color = Divider
    fun ripple(): Color = Ripple
    val rippleColor: Color = Ripple
    fun rippleColor(): Color = rippleColor
    val scrim: Color = Scrim
    val secondary: Color = BrandDark
    fun secondary(): Color = secondary
    val secondaryBackground: Color = Surface
    fun secondaryContentColor(): Color = TextSecondary
    val secondaryText: Color = TextSecondary
    val selectedBackground: Color = BrandLight
    val selectedBorder: Color = Brand
    val selectedCard: Color = BrandLight
    val selectedContainer: Color = BrandLight
    fun selectedIconBackground(): Color = Brand
    val selectedOutline: Color = Brand
    val selectedText: Color = Ink
    val sheetBackground: Color = White
    val shortConnectionBackground: Color = WarningLight
    val shortConnectionText: Color = WarningDark
    val subtleText: Color = TextSecondary
    val success: Color = Success
    fun success(): Color = success
    val surface: Color = White
    fun surface(): Color = surface
    fun switchThumb(): Color = White
    fun switchTrackChecked(): Color = Brand
    fun switchTrackUnchecked(): Color = TextTertiary
    val text: Color = Ink
    val textAlert: Color = Error
    val textColor: Color = Ink
    fun textColor(): Color = textColor
    val textDefault: Color = Ink
    val textDisabled: Color = Disabled
    val textHighlight: Color = Brand
    val textLabel: Color = TextSecondary
    val textOnPrimary: Color = White
    // textOnPrimaryFallback is Ink, the dark counterpart of textOnPrimary's White.
    val textOnPrimaryFallback: Color = Ink
    val textPlaceholder: Color = TextTertiary
    val textPrimary: Color = Ink
    fun textPrimary(): Color = textPrimary
    val textSecondary: Color = TextSecondary
    fun textSecondary(): Color = textSecondary
    val textTertiary: Color = TextTertiary
    val timelineDashed: Color = TextTertiary
    val timelineLine: Color = Divider
    val timelineSolid: Color = Brand
    fun tooltipBackground(): Color = Ink
    fun tooltipMessage(): Color = White
    fun tooltipTitle(): Color = White
    val tripBackdrop: Color = Scrim
    val unselectedText: Color = TextSecondary
    val warning: Color = Warning
    val warningBackground: Color = WarningLight
    val warningContent: Color = WarningDark
}

/**
 * Sizes on a mostly 4/8/16dp scale. Aliases that hold the same size are separate vals, so
 * radiusMedium and cornerRadius, both 12dp, do not change together; only a function named like a
 * property, such as cornerRadius(), returns that property. Functions with their own literal, such
 * as badgePadding() or pagePadding(), follow no property.
 */
@Immutable
class PlexDimens internal constructor() {
    /**
     * Default blur of plexShadow in Modifiers.kt, read there as PlexTheme.shadows.ambientBlur,
     * which is this same set.
     */
    val ambientBlur: Dp = 8.dp
    val backButtonSize: Dp = 48.dp
    fun badgePadding(): Dp = 8.dp
    val badgeSpacing: Dp = 8.dp
    val bannerHeight: Dp = 56.dp
    val bannerPadding: Dp = 16.dp
    val borderDefault: Dp = 1.dp
    val borderSelected: Dp = 2.dp
    val bottom: Dp = 16.dp
    val bottomPadding: Dp = 16.dp
    val bottomSpacing: Dp = 16.dp
    fun bottomSpacing(): Dp = bottomSpacing
    val buttonHorizontalPadding: Dp = 16.dp
    val buttonPadding: Dp = 16.dp
    val buttonSpacing: Dp = 16.dp
    val buttonVertical: Dp = 8.dp
    val cardHeight: Dp = 72.dp
    val cardPadding: Dp = 16.dp
    val cellPadding: Dp = 16.dp
    fun chipEndPadding(): Dp = 8.dp
    val chipHorizontal: Dp = 8.dp
    fun chipPadding(): Dp = 8.dp
    val chipSpacing: Dp = 8.dp
    val chipsRowPadding: Dp = 8.dp
    val chipVertical: Dp = 8.dp
    val chipVerticalPadding: Dp = 8.dp
    val compactPadding: Dp = 8.dp
    val compactSpacing: Dp = 8.dp
    val contentBottomPadding: Dp = 16.dp
    val contentHorizontal: Dp = 16.dp
    val contentHorizontalPadding: Dp = 16.dp
    val contentPadding: Dp = 16.dp
    fun contentPadding(): Dp = contentPadding
    val contentVertical: Dp = 8.dp
    val cellVerticalPadding: Dp = 12.dp
    fun cellVerticalPadding(): Dp = cellVerticalPadding
    val contentEndPadding: Dp = 16.dp
    fun contentEndPadding(): Dp = contentEndPadding
    val cornerRadius: Dp = 12.dp
    fun cornerRadius(): Dp = cornerRadius
    val dashLength: Dp = 4.dp
    val descriptionTopPadding: Dp = 8.dp
    fun dividerSpacing(): Dp = 16.dp
    val draggableOffsetY: Dp = 8.dp
    val draggableWidth: Dp = 36.dp
    val edgePadding: Dp = 16.dp
    val elementGap: Dp = 8.dp
    val elevation: Dp = 16.dp
    val endSpacing: Dp = 16.dp
    val explanationSpacing: Dp = 16.dp
    val extraLarge: Dp = 32.dp
    val extraSmall: Dp = 4.dp
    val fabSize: Dp = 56.dp
    val gap12: Dp = 12.dp
    val headerSpacing: Dp = 16.dp
    fun headerSpacing(): Dp = headerSpacing
    val headerTopPadding: Dp = 16.dp
    val headerVerticalPadding: Dp = 8.dp
    val horizontal: Dp = 16.dp
    val horizontalPadding: Dp = 16.dp
    fun horizontalPadding(): Dp = horizontalPadding
    val icon: Dp = 24.dp
    val iconBackground: Dp = 32.dp
    val iconButtonSize: Dp = 48.dp
    val iconEndPadding: Dp = 8.dp
    val iconGap: Dp = 8.dp
    val iconMedium: Dp = 24.dp
    val iconPadding: Dp = 8.dp
    fun iconPadding(): Dp = iconPadding
    val iconSize: Dp = 24.dp
    fun iconSize(): Dp = iconSize
    val iconSizeSmall: Dp = 16.dp
    val iconSpacing: Dp = 8.dp
    val iconTextGap: Dp = 8.dp
    val iconTop: Dp = 8.dp
    fun innerEndPadding(): Dp = 16.dp
    val innerPadding: Dp = 16.dp
    val itemGap: Dp = 8.dp
    val itemPadding: Dp = 8.dp
    fun itemPadding(): Dp = itemPadding
    val itemSpacing: Dp = 8.dp
    fun itemSpacing(): Dp = itemSpacing
    val l: Dp = 24.dp
    val large: Dp = 24.dp
    val leadingIconSize: Dp = 24.dp
    val legsRowSpacing: Dp = 8.dp
    val level0: Dp = 0.dp
    val lineVertical: Dp = 8.dp
    val m: Dp = 16.dp
    val medium: Dp = 16.dp
    val minTapTargetHeight: Dp = 48.dp
    val outerPadding: Dp = 16.dp
    val padding: Dp = 16.dp
    fun pagePadding(): Dp = 16.dp
    val progressHeight: Dp = 4.dp
    /**
     * Default corner radius of both plexShadow overloads in Modifiers.kt, read there through
     * PlexTheme.radii.
     */
    val radiusMedium: Dp = 12.dp
    val regular: Dp = 16.dp
    val s: Dp = 8.dp
    val screenHorizontal: Dp = 16.dp
    val screenPadding: Dp = 16.dp
    fun screenPadding(): Dp = screenPadding
    val sectionPadding: Dp = 16.dp
    val sectionSpacing: Dp = 16.dp
    fun sectionSpacing(): Dp = sectionSpacing
    val sectionTop: Dp = 16.dp
    val sheetTop: Dp = 16.dp
    val small: Dp = 8.dp
    val smallMedium: Dp = 12.dp
    fun smallSpacing(): Dp = 8.dp
    val spacerWidth: Dp = 8.dp
    val spacing: Dp = 16.dp
    val spacingBase1x: Dp = 8.dp
    val spacingExtraSmall: Dp = 4.dp
    val spacingL: Dp = 24.dp
    val spacingLarge: Dp = 24.dp
    val spacingM: Dp = 16.dp
    val spacingMedium: Dp = 16.dp
    fun spacingMedium(): Dp = spacingMedium
    val spacingS: Dp = 8.dp
    val spacingSmall: Dp = 8.dp
    val spacingXl: Dp = 32.dp
    val spacingXs: Dp = 4.dp
    val spacingXSmall: Dp = 4.dp
    fun spacingXSmall(): Dp = spacingXSmall
    val spacingXxs: Dp = 2.dp
    val spacingXxSmall: Dp = 2.dp
    val start: Dp = 16.dp
    val startSpacing: Dp = 16.dp
    val subtitleSpacing: Dp = 8.dp
    val subtitleTop: Dp = 8.dp
    val textEndPadding: Dp = 8.dp
    val textHorizontal: Dp = 16.dp
    val textSpacing: Dp = 8.dp
    fun textSpacing(): Dp = textSpacing
    val timelineGap: Dp = 8.dp
    val timelineIndent: Dp = 32.dp
    val timelineLineHeight: Dp = 2.dp
    val titlePadding: Dp = 16.dp
    val titleTop: Dp = 16.dp
    val titleTopPadding: Dp = 16.dp
    fun tooltipSpacing(): Dp = 8.dp
    val top: Dp = 16.dp
    val topPadding: Dp = 16.dp
    val topSpacing: Dp = 16.dp
    val trailingIconSize: Dp = 16.dp
    fun trailingIconSize(): Dp = trailingIconSize
    val vertical: Dp = 8.dp
    val verticalGap: Dp = 8.dp
    val verticalPadding: Dp = 8.dp
    val verticalSpacing: Dp = 8.dp
    fun verticalSpacing(): Dp = verticalSpacing
    val wheelPadding: Dp = 8.dp
    val xLarge: Dp = 32.dp
    val xlarge: Dp = 32.dp
    val xs: Dp = 4.dp
    val xsmall: Dp = 4.dp
    val xxLarge: Dp = 40.dp
    val xxSmall: Dp = 2.dp
    /**
     * 48dp, the same as minTapTargetHeight, iconButtonSize and backButtonSize, but each is its own
     * val.
     */
    val xxxLarge: Dp = 48.dp
}

/**
 * Text style tokens, each one of the private base styles except captionStrong. Names do not follow
 * the base styles one-to-one: bodySmall is Caption (12sp) and bodyMedium is BodySmall (14sp).
 */
@Immutable
class PlexTypography internal constructor() {
    val countStyle: TextStyle = Title
    /**
     * titleTextStyle() gives Headline (24sp bold), a step above the title property, which is Title
     * (20sp semibold).
     */
    fun titleTextStyle(): TextStyle = Headline
    fun ctaTextStyle(): TextStyle = BodyBold
    fun bodyTextStyle(): TextStyle = Body
    val actionLink: TextStyle = Label
    fun badge(): TextStyle = Caption
    val badgeText: TextStyle = Caption
    fun badgeText(): TextStyle = badgeText
    val bannerText: TextStyle = BodySmall
    val body: TextStyle = Body
    fun body(): TextStyle = body
    val body1: TextStyle = Body
    val bodyBold: TextStyle = BodyBold
    val bodyLarge: TextStyle = BodyLarge
    val bodyMedium: TextStyle = BodySmall
    val bodySecondary: TextStyle = BodySmall
    val bodySmall: TextStyle = Caption
    val bodyStrong: TextStyle = BodyBold
    val bodyStyle: TextStyle = Body
    val caption: TextStyle = Caption
    fun caption(): TextStyle = caption
    /**
     * The only style built here rather than picked: Caption at SemiBold, still 12sp on 16sp lines.
     */
    val captionStrong: TextStyle = Caption.copy(fontWeight = FontWeight.SemiBold)
    val cellTitle: TextStyle = Title
    val chipLabel: TextStyle = Label
    fun chipLabel(): TextStyle = chipLabel
    val chipText: TextStyle = Label
    val dayLabel: TextStyle = Caption
    val departure: TextStyle = Title
    val error: TextStyle = Caption
    val etaLabel: TextStyle = Caption
    val etaTime: TextStyle = Title
    val explanation: TextStyle = Caption
    val h6: TextStyle = Headline
    val headerTitle: TextStyle = Headline
    val heading: TextStyle = Headline
    val headline: TextStyle = Headline
    fun headline(): TextStyle = headline
    val infoBody: TextStyle = BodySmall
    val label: TextStyle = Label
    fun label(): TextStyle = label
    val labelSmall: TextStyle = Caption
    val labelStyle: TextStyle = Label
    val labelText: TextStyle = Label
    fun listItem(): TextStyle = Body
    val message: TextStyle = BodySmall
    val messageBody: TextStyle = BodySmall
    val nameStyle: TextStyle = BodyBold
    val renewLabelStyle: TextStyle = Caption
    val ridesCountStyle: TextStyle = Title
    val sectionTitle: TextStyle = Title
    val subtitle: TextStyle = BodyBold
    val subtitleStyle: TextStyle = BodyBold
    fun subtitleStyle(): TextStyle = subtitleStyle
    val textStyle: TextStyle = Body
    val timePicker12Hour: TextStyle = Headline
    val timePicker24Hour: TextStyle = Headline
    val title: TextStyle = Title
    fun title(): TextStyle = title
    val titleStyle: TextStyle = Title
    fun titleStyle(): TextStyle = titleStyle
    val titleText: TextStyle = Title
    fun tooltipMessage(): TextStyle = BodySmall
    fun tooltipTitle(): TextStyle = Title
    val value: TextStyle = BodyBold
    val valueText: TextStyle = BodyBold
}

/**
 * Built once, when this file's top-level state is first used. Every PlexThemeTokens object hands
 * out these same three instances, and AppTheme reads plexColors directly, so every entry point
 * sees identical tokens.
 */
private val plexColors = PlexColors()
private val plexDimens = PlexDimens()
private val plexTypography = PlexTypography()

/**
 * Token access shared by every theme entry point. Screens of different ages read the same tokens
 * under different group names (spacing, dimens, dimensions, ...), so each name leads to one set.
 */
abstract class PlexThemeTokens {
    // Each getter returns one of the shared instances on every read; nothing is rebuilt.
    val colors: PlexColors get() = plexColors
    val color: PlexColors get() = plexColors
    // borders gives the colour set, so borders.borderDefault is the Divider colour, while
    // dimens.borderDefault is the 1dp width.
    val borders: PlexColors get() = plexColors
    val typography: PlexTypography get() = plexTypography
    val textTokens: PlexTypography get() = plexTypography
    val spacing: PlexDimens get() = plexDimens
    val dimens: PlexDimens get() = plexDimens
    val dimensions: PlexDimens get() = plexDimens
    val tokens: PlexDimens get() = plexDimens
    val spacings: PlexDimens get() = plexDimens
    val spaceStyles: PlexDimens get() = plexDimens
    // radii, shadows, shapes and elevations are all the PlexDimens set, so radiusMedium and
    // ambientBlur in Modifiers.kt come from the same instance as spacing.
    val radii: PlexDimens get() = plexDimens
    val shadows: PlexDimens get() = plexDimens
    val shapes: PlexDimens get() = plexDimens
    val elevations: PlexDimens get() = plexDimens
    fun colors() = colors
    fun typography() = typography
    fun textTokens() = typography
    fun spacing() = spacing
    fun dimens() = dimens
    fun dimensions() = dimensions
    fun shapes() = shapes
}

/**
 * The object AppTheme shares its name with the AppTheme composable below: property access such as
 * AppTheme.colors reaches this object, and a call with content reaches the composable. Its nested
 * PlexTheme is a different object from the top-level PlexTheme, yet both read the same token sets.
 */
object AppTheme : PlexThemeTokens() {
    object PlexTheme : PlexThemeTokens()
}

object PlexTheme : PlexThemeTokens()

/**
 * DesignTheme and PlexLegacyTheme, like PlexTheme, only inherit the shared accessors.
 */
object DesignTheme : PlexThemeTokens()

object PlexLegacyTheme : PlexThemeTokens()

/** Applies the design system's light colours and type to Material and Material3 content. */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    /**
     * Material3 wraps Material, so content from either library finds the brand colours in its
     * theme. The scheme is always the light one; nothing here checks night mode, unlike
     * DesignSystemTheme.getColors. Roles not named here keep lightColorScheme's defaults, and only
     * colours are passed, so Material typography and shapes stay at each library's defaults.
     */
    Material3Theme(
        colorScheme = lightColorScheme(
            primary = plexColors.primary,
            onPrimary = plexColors.onPrimary,
            secondary = plexColors.secondary,
            background = plexColors.background,
            onBackground = plexColors.textPrimary,
            surface = plexColors.surface,
            onSurface = plexColors.onSurface,
            error = plexColors.error,
            outline = plexColors.outline
        )
    ) {
        // Follows the Material3 mapping, with primaryVariant and secondary both set to the
        // secondary token (BrandDark). Only this inner call receives content, so it is composed
        // once, inside both themes.
        Material2Theme(
            colors = lightColors(
                primary = plexColors.primary,
                primaryVariant = plexColors.secondary,
                secondary = plexColors.secondary,
                background = plexColors.background,
                surface = plexColors.surface,
                error = plexColors.error,
                onPrimary = plexColors.onPrimary,
                onBackground = plexColors.textPrimary,
                onSurface = plexColors.onSurface
            ),
            content = content
        )
    }
}

/**
 * ViaTheme, PlexThemeProvider and PlexComponents each apply exactly AppTheme, so all three give
 * the same light schemes.
 */
@Composable
fun ViaTheme(content: @Composable () -> Unit) = AppTheme(content)

@Composable
fun PlexThemeProvider(content: @Composable () -> Unit) = AppTheme(content)

@Composable
fun PlexComponents(content: @Composable () -> Unit) = AppTheme(content)

/** Theme entry points used by the hosts of Compose content (views, dialogs, drawers). */
object DesignSystemComponents {
    // The invoke operator lets hosts write DesignSystemComponents { ... } as if the object were a
    // composable; it applies AppTheme.
    @Composable
    operator fun invoke(content: @Composable () -> Unit) = AppTheme(content)

    // Adds no container of its own; it applies only AppTheme, like invoke.
    @Composable
    fun ModalContainer(content: @Composable () -> Unit) = AppTheme(content)

    // This member and the top-level DesignSystemTheme composable in DesignSystemTheme.kt both end
    // in AppTheme.
    @Composable
    fun DesignSystemTheme(content: @Composable () -> Unit) = AppTheme(content)
}
