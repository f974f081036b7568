/*
 * Renders the waiting screen shown while a driver is being found: a bottom drawer that sums up the
 * trip and payment, plus a looping marker animation centred in the area left above that drawer.
 * SearchingForDriverComposable is the entry point. It passes the title, addresses, passenger text
 * and payment model to DrawerContent, which splits them into a route card and a payment card built
 * from PlexCell rows. The drawer reports its height through onHeightChange. That value is held in
 * drawerInset state and applied as bottom padding to the marker box, so the marker recentres
 * whenever the drawer resizes, and the value is also forwarded to the caller. A null input hides
 * its row, and a card shows a divider only when both of its rows are present.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package via.rider.activities.searchingfordriver

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.airbnb.lottie.compose.rememberLottieDynamicProperties
import com.airbnb.lottie.compose.rememberLottieDynamicProperty
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.IconSource
import com.pelvevan.design_system.atom.PlexDivider
import com.pelvevan.design_system.atom.PlexDrawer
import com.pelvevan.design_system.atom.PlexIcon
import com.pelvevan.design_system.atom.PlexRoundBox
import com.pelvevan.design_system.atom.PlexTextIcon
import com.pelvevan.design_system.helpers.DimensionHelper
import com.pelvevan.design_system.molecule.PlexCell
import hinwech.neumunster.R
import via.rider.features.payment_methods.model.PaymentMethodUiModel
import via.rider.util.ViewIdUtil

/**
 * One route row showing a direction icon, a localized label such as origin or destination, and the
 * address text beneath it.
 */
@Composable
private fun LocationCell(
    @DrawableRes iconRes: Int,
    @StringRes titleRes: Int,
    address: String,
) {
    // Top and bottom use the compact padding, so route rows sit tighter than the passenger and
    // payment rows, which use cellPadding on all four sides.
    val verticalPadding = PlexTheme.spacing.compactPadding
    PlexCell(
        // The whole cell is read as a single element by accessibility services.
        modifier = Modifier.semantics(mergeDescendants = true) { },
        contentPadding =
            PaddingValues(
                top = verticalPadding,
                start = PlexTheme.spacing.cellPadding,
                end = PlexTheme.spacing.screenPadding,
                bottom = verticalPadding,
            ),
        leading = { locationCellIcon(iconRes) },
        title = { locationCellTitle(titleRes) },
        subtitle = { locationCellAddress(address) },
    )
}

/**
 * The icon is decorative, so it is hidden from accessibility services and the merged cell is
 * announced as just the label and the address.
 */
@Composable
private fun locationCellIcon(
    @DrawableRes iconRes: Int,
) {
    PlexIcon(
        iconRes = iconRes,
        modifier = Modifier
            .size(PlexTheme.spacing.iconSize)
            .semantics { invisibleToUser() },
    )
}

@Composable
private fun locationCellTitle(
    @StringRes titleRes: Int,
) {
    Text(
        text = stringResource(id = titleRes),
        color = PlexTheme.colors.textLabel,
        style = PlexTheme.typography.label,
    )
}

@Composable
private fun locationCellAddress(address: String) {
    Text(
        text = address,
        color = PlexTheme.colors.textSecondary,
        style = PlexTheme.typography.bodySecondary,
    )
}

/**
 * Stacks a looping Lottie pulse and a static pickup marker image in one centred Box; the Image is
 * declared second, so it is drawn over the animation.
 */
@Composable
private fun MarkerAnimation() {
    Box(
        modifier = Modifier.wrapContentSize(),
        contentAlignment = Alignment.Center,
    ) {
        // The composition is loaded asynchronously from the app assets, and composition.value
        // stays null until the JSON has been parsed, so nothing animates before then.
        val composition =
            rememberLottieComposition(
                spec =
                    LottieCompositionSpec.Asset(
                        assetName = "animations/searching_for_driver_marker_animation.json",
                    ),
            )
        // With 48dp of top padding the animation occupies 128dp of height and is centred as a
        // whole, so its 80dp drawing sits 24dp below the centre of the 64dp marker. The key path
        // "**" matches every layer, so the single COLOR override tints the whole animation with
        // markerTint.
        LottieAnimation(
            composition = composition.value,
            modifier =
                Modifier
                    .padding(top = 48.dp)
                    .size(80.dp),
            iterations = LottieConstants.IterateForever,
            dynamicProperties =
                rememberLottieDynamicProperties(
                    rememberLottieDynamicProperty(
                        property = LottieProperty.COLOR,
                        value = PlexTheme.colors.markerTint.toArgb(),
                        keyPath = arrayOf("**"),
                    ),
                ),
        )
        Image(
            painter = painterResource(id = R.drawable.searching_for_driver_pickup_marker),
            contentDescription = null,
            modifier = Modifier.size(64.dp),
        )
    }
}

/**
 * Passenger row; the person icon has no content description, so only the supplied text is read
 * out.
 */
@Composable
private fun PassengerCountCell(text: String) {
    PlexCell(
        contentPadding =
            PaddingValues(
                top = PlexTheme.spacing.cellPadding,
                start = PlexTheme.spacing.cellPadding,
                end = PlexTheme.spacing.screenPadding,
                bottom = PlexTheme.spacing.cellPadding,
            ),
        leading = { Icon(imageVector = Icons.Outlined.Person, contentDescription = null) },
        title = { passengerCountText(text) },
    )
}

@Composable
private fun passengerCountText(text: String) {
    Text(
        text = text,
        color = PlexTheme.colors.textPrimary,
        style = PlexTheme.typography.body,
    )
}

@Composable
private fun PaymentCell(model: PaymentMethodUiModel) {
    PlexCell(
        contentPadding =
            PaddingValues(
                top = PlexTheme.spacing.cellPadding,
                start = PlexTheme.spacing.cellPadding,
                end = PlexTheme.spacing.screenPadding,
                bottom = PlexTheme.spacing.cellPadding,
            ),
        leading = { paymentIcon(model) },
        title = { paymentMethodLabel(model) },
    )
}

/**
 * Picks how to draw the payment type icon from the IconSource variant, sizing it from the proposal
 * chip icon model; any value not matched by the listed variants falls back to the cash drawable.
 */
@Composable
private fun paymentIcon(model: PaymentMethodUiModel) {
    val modifier = Modifier.size(model.proposalPaymentChipIconModel.iconSize).semantics { invisibleToUser() }
    when (val icon = model.typeIcon) {
        is IconSource.IconData -> PlexIcon(iconRes = icon.drawableRes, modifier = modifier)
        is IconSource.Resource -> PlexIcon(iconRes = icon.value, modifier = modifier)
        is IconSource.Drawable -> PlexIcon(iconRes = icon.value, modifier = modifier)
        is IconSource.TextIcon -> PlexTextIcon(icon = icon.url, modifier = modifier)
        else -> PlexIcon(iconRes = R.drawable.ic_cash_24, modifier = modifier)
    }
}

/**
 * When the model has no label this emits nothing, so the payment row shows only its icon;
 * otherwise the label is inserted into the localized "paying with" string.
 */
@Composable
private fun paymentMethodLabel(model: PaymentMethodUiModel) {
    model.label?.let { label ->
        Text(
            text = stringResource(R.string.searching_for_driver_paying_with, label),
            color = PlexTheme.colors.textPrimary,
            style = PlexTheme.typography.body,
        )
    }
}

/**
 * Screen entry point. A null origin, destination, subtitle or model hides the matching row, and
 * onDrawerInsetChanged defaults to a no-op for callers that do not need the drawer height.
 */
@Composable
fun SearchingForDriverComposable(
    title: String,
    origin: String?,
    destination: String?,
    subtitle: String?,
    model: PaymentMethodUiModel?,
    onDrawerInsetChanged: (Int) -> Unit = {},
) {
    // Starts at 0, so until the drawer first reports its height the marker is centred in the full
    // screen.
    var drawerInset by remember { mutableIntStateOf(0) }
    val drawerContainerColor = PlexTheme.colors.drawerBackground
    // The onHeightChange callback writes the new inset into local state before forwarding it. That
    // write recomposes the marker box with the new bottom padding, and the caller receives exactly
    // the same value.
    PlexDrawer(
        drawerContent = {
            DrawerContent(
                title = title,
                origin = origin,
                destination = destination,
                subtitle = subtitle,
                model = model
            )
        },
        color = drawerContainerColor,
        onHeightChange = { inset ->
            drawerInset = inset
            onDrawerInsetChanged(inset)
        },
    )

    // Keeps the marker centered in the area left above the drawer.
    Box(
        modifier = Modifier
            .padding(bottom = DimensionHelper.pxToDp(LocalContext.current, drawerInset.toFloat()).dp)
            .fillMaxSize()
            .clearAndSetSemantics { },
        contentAlignment = Alignment.Center,
    ) {
        // The clearAndSetSemantics modifier on the enclosing box removes the animation and marker
        // image from the accessibility tree, so screen readers move straight to the drawer
        // content.
        MarkerAnimation()
    }
}

/**
 * Drawer body, top to bottom: a leading gap, the heading, the route card, a gap, the payment card
 * and a closing gap. Both cards are always emitted, even when all of their inputs are null.
 */
@Composable
private fun DrawerContent(
    title: String,
    origin: String?,
    destination: String?,
    subtitle: String?,
    model: PaymentMethodUiModel?,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The leading gap reuses the icon size as its height.
        Spacer(modifier = Modifier.height(PlexTheme.spacing.iconSize))
        // The title is marked as a heading so screen readers can jump to it. testTagsAsResourceId
        // exposes the test tag as a view resource id for UI automation, and because the tag is
        // built from the title text, it changes whenever the title does.
        Text(
            text = title,
            modifier =
                Modifier
                    .padding(
                        horizontal = PlexTheme.spacing.screenPadding,
                    )
                    .padding(
                        bottom = PlexTheme.spacing.screenPadding,
                    )
                    .semantics {
                        heading()
                        testTagsAsResourceId = true
                    }
                    .testTag(ViewIdUtil.addPrefix("${title}TextId")),
            color = PlexTheme.colors.textPrimary,
            style = PlexTheme.typography.heading,
        )
        // Horizontal screen padding insets the rounded card from the drawer edges.
        PlexRoundBox(
            modifier =
                Modifier.padding(
                    horizontal = PlexTheme.spacing.screenPadding,
                ),
        ) {
            routeLocations(
                origin = origin,
                destination = destination,
            )
        }
        Spacer(
            modifier =
                Modifier.height(PlexTheme.spacing.screenPadding),
        )
        PlexRoundBox(
            modifier =
                Modifier.padding(
                    horizontal = PlexTheme.spacing.screenPadding,
                ),
        ) {
            paymentSection(
                subtitle = subtitle,
                model = model,
            )
        }
        Spacer(
            modifier =
                Modifier.height(PlexTheme.spacing.screenPadding),
        )
    }
}

/**
 * Declared on BoxScope so it can only be called inside the rounded card's content lambda.
 */
@Composable
private fun BoxScope.routeLocations(
    origin: String?,
    destination: String?,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        origin?.let {
            LocationCell(
                iconRes = R.drawable.ic_plex_arrow_up_24,
                titleRes = R.string.searching_for_driver_origin,
                address = it,
            )
        }
        // The divider goes between the two rows only; when either address is null, the single
        // remaining row has no separator.
        if (origin != null && destination != null) {
            Box(
                modifier =
                    Modifier.padding(horizontal = PlexTheme.spacing.screenPadding),
                contentAlignment = Alignment.TopStart,
            ) {
                PlexDivider()
            }
        }
        destination?.let {
            LocationCell(
                iconRes = R.drawable.ic_plex_arrow_down_24,
                titleRes = R.string.searching_for_driver_destination,
                address = it,
            )
        }
    }
}

/**
 * Uses the same layout and divider rule as routeLocations, applied to the passenger text and the
 * payment model.
 */
@Composable
private fun BoxScope.paymentSection(
    subtitle: String?,
    model: PaymentMethodUiModel?,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        subtitle?.let {
            PassengerCountCell(text = it)
        }
        // For example, a null subtitle with a model present renders just the payment row, with no
        // divider above it.
        if (subtitle != null && model != null) {
            Box(
                modifier =
                    Modifier.padding(horizontal = PlexTheme.spacing.screenPadding),
                contentAlignment = Alignment.TopStart,
            ) {
                PlexDivider()
            }
        }
        model?.let { PaymentCell(it) }
    }
}
