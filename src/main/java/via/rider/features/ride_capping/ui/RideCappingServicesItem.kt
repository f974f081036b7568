/*
 * Renders one sub-service row of a ride-capping list in Compose. The row shows the service name
 * and, when a ride count is known, a coloured subtitle with the count, an optional renewal date
 * and a status icon. The private helpers choose the count text and its colour from the same
 * thresholds the model uses for its icon (zero, then two or fewer), so the text colour and the
 * icon stay in step. Theme colours, dimensions and typography are read from AppTheme once at the
 * top.
 */
package via.rider.features.ride_capping.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.PlexIcon
import hinwech.neumunster.R
import via.rider.features.ride_capping.model.RideCappingServiceModel
import android.content.Context
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.AbstractComposeView

@Composable
fun SubServiceItem(
    rideCappingServiceModel: RideCappingServiceModel
) {
    val remainingRides = rideCappingServiceModel.remainingRides
    val parsedEndDate = rideCappingServiceModel.parsedEndDate
    val name = rideCappingServiceModel.subServiceEntity.name

    val colors = AppTheme.colors
    val dimens = AppTheme.dimens
    val typography = AppTheme.typography

    // The outer Row holds the background card and the optional trailing icon.
    Row(
        modifier = Modifier
            .background(colors.cardBackground)
            .padding(dimens.cardPadding),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Left side: service name, ride count, and renewal date.
        Column(
            modifier = Modifier
                .weight(1f)
                .height(IntrinsicSize.Min),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null name renders as empty text, and long names are cut with an ellipsis.
            Text(
                text = name.orEmpty(),
                modifier = Modifier.weight(1f),
                color = colors.primaryText,
                style = typography.nameStyle,
                overflow = TextOverflow.Ellipsis,
            )
            // Without a ride count, the spacer, the subtitle and the icon are all skipped, even if
            // an end date is set, so a model with only a date shows just the name.
            if (remainingRides != null) {
                Spacer(modifier = Modifier.width(dimens.spacerWidth))
                Text(
                    text = buildAnnotatedString {
                        // Both spans take their colour from getSubtitleColor, so the count and the
                        // date share one colour, but each span copies size, weight, family and
                        // spacing from its own typography style.
                        withStyle(
                            style = SpanStyle(
                                color = getSubtitleColor(remainingRides),
                                fontSize = typography.ridesCountStyle.fontSize,
                                fontWeight = typography.ridesCountStyle.fontWeight,
                                fontFamily = typography.ridesCountStyle.fontFamily,
                                letterSpacing = typography.ridesCountStyle.letterSpacing
                            )
                        ) {
                            append(getRemainingRidesString(remainingRides))
                        }

                        // The space is appended whether or not a date follows.
                        append(" ")

                        if (parsedEndDate != null) {
                            withStyle(
                                style = SpanStyle(
                                    color = getSubtitleColor(remainingRides),
                                    fontSize = typography.renewLabelStyle.fontSize,
                                    fontWeight = typography.renewLabelStyle.fontWeight,
                                    fontFamily = typography.renewLabelStyle.fontFamily,
                                    letterSpacing = typography.renewLabelStyle.letterSpacing
                                )
                            ) {
                                // The parsed date is inserted into the renew-label format string
                                // as its argument.
                                append(
                                    stringResource(
                                        R.string.rideCapRenewLabel,
                                        parsedEndDate
                                    )
                                )
                            }
                        }
                    },
                    modifier = Modifier.weight(1f),
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        if (remainingRides != null) {
            // The icon comes from the model: for example, 0 rides gives the lock icon, 2 gives the
            // report icon and 5 gives none, in which case nothing is drawn. The icon is aligned to
            // the top of the row.
            rideCappingServiceModel.iconResId?.let {
                PlexIcon.Icon(
                    iconRes = it,
                    modifier = Modifier
                        .align(Alignment.Top)
                        .size(dimens.iconSize)
                        .padding(dimens.iconPadding),
                    tint = getSubtitleColor(remainingRides)
                )
            }
        }
    }
}

@Composable
private fun getRemainingRidesString(count: Int): String {
    // Zero uses a dedicated no-rides string instead of the plural form. Any other count goes to
    // the plural resource, with the count passed as both the quantity and the format argument.
    return if (count == 0) {
        stringResource(id = R.string.rideCapAccountServiceNoRidesTitle)
    } else {
        pluralStringResource(R.plurals.rideCapCountLabelrides_count, count, count)
    }
}

@Composable
private fun getSubtitleColor(count: Int): Color {
    val colors = AppTheme.colors
    // For example, 0 gives accent, 1 or 2 gives warning, and 3 and up gives good.
    return when {
        count == 0 -> colors.accent
        count <= 2 -> colors.warning
        else -> colors.good
    }
}

/** One service row of the ride cap services list, for RecyclerView adapters. */
class RideCappingServicesItem(context: Context) : AbstractComposeView(context) {
    private var model by mutableStateOf<RideCappingServiceModel?>(null)

    fun setRideCappingServiceModel(rideCappingServiceModel: RideCappingServiceModel) {
        model = rideCappingServiceModel
    }

    @Composable
    override fun Content() {
        model?.let { SubServiceItem(it) }
    }

    companion object {
        @JvmStatic
        fun create(context: Context): RideCappingServicesItem = RideCappingServicesItem(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
