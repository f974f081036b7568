/*
 * Renders the trip-details timeline card for one microtransit leg in Compose. The card has a
 * pickup row with a van icon and a solid line, a drop-off row with a dashed line sized to its
 * measured content, and an action bar chosen by ride state and flow type.
 * TripRouteMicroTransitTimelineItem gets its view models from the hosting FragmentActivity and
 * builds callbacks for the stateless TripRouteMicroTransitTimelineCard, which hands them down to
 * LegPickup, LegDropOff and RideActionBar. Taps on options, share, duration and high demand go
 * back to the view models, to analytics tracking or to dialogs, and call-driver taps are posted on
 * the application event bus. The edit-ride and next-rides callbacks refresh trips and can pop the
 * activity back.
 */
package via.rider.features.trip_details.ui.timeline

import android.app.Activity
import android.net.Uri
import android.view.View
import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.hilt.navigation.compose.hiltViewModel
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.BorderStyles
import com.pelvevan.design_system.atom.ChipType
import com.pelvevan.design_system.atom.DividerOrientation
import com.pelvevan.design_system.atom.PlexAsyncImage
import com.pelvevan.design_system.atom.PlexCard
import com.pelvevan.design_system.atom.PlexDivider
import com.pelvevan.design_system.atom.PlexIcon
import com.pelvevan.design_system.atom.badge.PlexBadge
import com.pelvevan.design_system.extension.conditional
import com.pelvevan.design_system.helpers.dpToPx
import com.pelvevan.design_system.molecule.PlexCell
import com.pelvevan.design_system.plexBorder
import hinwech.neumunster.R
import kotlin.math.roundToInt
import via.rider.ViaRiderApplication
import via.rider.activities.multileg.TripDetailsViewModel
import via.rider.analytics.UserEngagementTracking
import via.rider.analytics.logs.cancellation.TripDetailsCancellationSource
import via.rider.eventbus.event.CallDriverEvent
import via.rider.eventbus.event.ContactDriverEvent
import via.rider.features.cancellation.ui.createRideCancelledSnackbar
import via.rider.features.common.ui.CircleOptionsButton
import via.rider.features.common.ui.DisclaimerLabel
import via.rider.features.common.ui.PassengerChip
import via.rider.features.common.ui.TimeOrLiveETA
import via.rider.features.dialog.DialogManagerProvider
import via.rider.features.edit_ride_in_wfr.EditRideDialog
import via.rider.features.intermodal.model.IntermodalLeg
import via.rider.features.payment_methods.model.PaymentMethodUiModel
import via.rider.features.payment_methods.viewmodel.CurrentPaymentMethodViewModel
import via.rider.features.proposal.analytics.AnalyticsProposalData
import via.rider.features.proposal.analytics.ProposalClickEvent
import via.rider.features.proposal.ui.PaymentChip
import via.rider.features.share_my_ride.analytics.ShareRideEvent
import via.rider.features.share_my_ride.ui.ShareMyRideButton
import via.rider.features.share_my_ride.viewmodel.ShareMyRideViewModel
import via.rider.features.trip_details.model.DriverDetailsUiModel
import via.rider.features.trip_details.model.TripRouteViaLegUIModel
import via.rider.features.trip_details.ui.StatusChip
import via.rider.features.trip_details.ui.options.OptionsSettings
import via.rider.features.trip_details.ui.showInfoDialog
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.request.LegsDetailsFlowType
import via.rider.infra.R as InfraR
import via.rider.util.findFragmentActivity
import via.rider.viewmodel.ProposalViewModel

/**
 * Binds a leg to the card. All four view models come from hiltViewModel(fragmentActivity), so they
 * are scoped to the activity, and every timeline item on the screen shares the same instances.
 */
@Composable
fun TripRouteMicroTransitTimelineItem(leg: TripRouteViaLegUIModel) {
    val context = LocalContext.current
    // If the context has no FragmentActivity, the composable returns before emitting anything, so
    // no card is drawn for this leg.
    val fragmentActivity = context.findFragmentActivity() ?: return
    val proposalViewModel: ProposalViewModel = hiltViewModel(fragmentActivity)
    val currentPaymentViewModel: CurrentPaymentMethodViewModel = hiltViewModel(fragmentActivity)
    val shareMyRideViewModel: ShareMyRideViewModel = hiltViewModel(fragmentActivity)
    val viewModel: TripDetailsViewModel = hiltViewModel(fragmentActivity)

    // The flow is collected with a null initial value, so the payment chip is missing until the
    // first payment method is emitted.
    val currentPayment by currentPaymentViewModel.currentPaymentMethod.collectAsState(initial = null)

    // This is computed once per composition and captured by the options callback, so it reflects
    // the flow type at the time of composition.
    val isNextRideLeg = leg.legsDetailsFlowType == LegsDetailsFlowType.NEXT_RIDES
    val isShareEnabled = shareMyRideViewModel.isLegShareable(leg)
    // The result is non-null only when the leg allows payment display and a payment method has
    // arrived. For example, allowShowingPaymentMethod = false gives null whatever currentPayment
    // holds.
    val paymentUiModel = leg.allowShowingPaymentMethod.takeIf { it }?.let { currentPayment }

    // When allowShowingMicrotransitTripOptions is false, onPrimaryAction is null, and WFRActionBar
    // then draws no options button.
    TripRouteMicroTransitTimelineCard(
        leg = leg,
        paymentUiModel,
        onPrimaryAction = leg.allowShowingMicrotransitTripOptions.takeIf { it }?.let {
            {
                // The options are built only when tapped, so createNextRidesAction, and with it
                // prepareRideCancellation, runs on each tap and not during composition.
                showRideOptions(
                    proposalViewModel,
                    isShareEnabled,
                    leg,
                    fragmentActivity,
                    viewModel,
                    shareMyRideViewModel,
                    isNextRideLeg
                )
            }
        },
        onSecondaryAction = {
            shareMyRideViewModel.shareRide(context, viewModel, leg.rideId) {
                // Tracking is passed to shareRide as a trailing lambda, so whether and when it
                // runs is up to shareRide.
                trackShareRide(viewModel, leg)
            }
        },
        onThirdAction = {
            trackDriverDetails(viewModel, leg)
        },
        proposalViewModel.getAnalyticsProposal()
    )
}

/**
 * Stateless layout for a leg. Only onPrimaryAction has no default; passing null hides the options
 * button. The other callbacks default to no-ops, and analyticsProposal defaults to null.
 */
@Composable
fun TripRouteMicroTransitTimelineCard(
    leg: TripRouteViaLegUIModel,
    paymentMethodUiModel: PaymentMethodUiModel? = null,
    onPrimaryAction: (() -> Unit)?,
    onSecondaryAction: () -> Unit = {},
    onThirdAction: () -> Unit = {},
    analyticsProposal: AnalyticsProposalData? = null
) {
    // The card gets zero elevation and enabled = false, so its outline comes from the border
    // modifier, and the children handle their own clicks.
    PlexCard(
        modifier = Modifier
            .padding(horizontal = PlexTheme.spacing.medium)
            .semantics { role = Role.Image }
            .plexBorder(BorderStyles.card),
        elevation = 0.dp,
        enabled = false
    ) {
        Column(
            modifier = Modifier.padding(bottom = PlexTheme.spacing.small),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Pickup and drop-off are merged into one accessibility node and read together. The
            // action bar sits outside this node, so its buttons stay separately focusable.
            Column(
                modifier = Modifier.semantics(mergeDescendants = true) { },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                LegPickup(leg, analyticsProposal)

                // The third action goes to the drop-off section, where DurationSection calls it
                // each time it expands.
                LegDropOff(leg, onThirdAction)
            }

            RideActionBar(leg, paymentMethodUiModel, onPrimaryAction, onSecondaryAction)
        }
    }
}

/**
 * Picks ShareAndCancel when the leg is shareable and Cancel otherwise, then passes the chosen
 * settings to proposalViewModel.setDialogOptions. Both branches call createNextRidesAction, so its
 * side effect happens whichever branch is taken.
 */
private fun showRideOptions(
    proposalViewModel: ProposalViewModel,
    isShareEnabled: Boolean,
    leg: TripRouteViaLegUIModel,
    fragmentActivity: FragmentActivity,
    viewModel: TripDetailsViewModel,
    shareMyRideViewModel: ShareMyRideViewModel,
    isNextRideLeg: Boolean
) {
    val optionsSettings = if (isShareEnabled) {
        OptionsSettings.ShareAndCancel(
            shareMyRideViewModel,
            viewModel,
            isNextRideLeg,
            createNextRidesAction(fragmentActivity, leg, viewModel),
            leg.rideId,
            leg.rideState
        )
    } else {
        // A leg without its own cancellation source falls back to the
        // TripDetailsCancellationSource object.
        OptionsSettings.Cancel(
            leg.cancellationSource ?: TripDetailsCancellationSource,
            viewModel,
            createNextRidesAction(fragmentActivity, leg, viewModel),
            leg.rideId,
            leg.rideState
        )
    }
    proposalViewModel.setDialogOptions(optionsSettings)
}

/**
 * Driver block placed above the drop-off address: a header with the driver's name and photo, the
 * vehicle and plate rows, an optional call button on the right, then a divider with small spacing
 * above and below.
 */
@Composable
private fun DriverDetails(driverDetailsUiModel: DriverDetailsUiModel, onPrimaryAction: (() -> Unit)? = null) {
    Column(
        modifier = Modifier.padding(end = PlexTheme.spacing.medium),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        DriverDetailsHeader(driverDetailsUiModel)

        Spacer(modifier = Modifier.height(PlexTheme.spacing.extraSmall))
        Row(modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the number column take the width the call button leaves free, so
            // long numbers never push the button off screen.
            Column(modifier = Modifier.weight(1f)) {
                Spacer(modifier = Modifier.height(PlexTheme.spacing.small))
                // The vehicle row needs the number to be non-null and non-empty. The plate row
                // below only checks for null, so an empty plate still shows its label.
                driverDetailsUiModel.vehicleNumber?.takeIf { it.isNotEmpty() }?.let {number ->
                    Row(horizontalArrangement = Arrangement.Start) {
                        Text(
                            text = stringResource(R.string.vehicle_number),
                            color = PlexTheme.colors.textSecondary,
                            style = PlexTheme.typography.bodyMedium
                        )
                        Spacer(modifier = Modifier.width(PlexTheme.spacing.extraSmall))
                        Text(
                            text = number,
                            color = PlexTheme.colors.textPrimary,
                            style = PlexTheme.typography.bodyMedium
                        )
                    }
                }
                Spacer(modifier = Modifier.height(PlexTheme.spacing.extraSmall))
                driverDetailsUiModel.plateNumber?.let { number ->
                    Row(horizontalArrangement = Arrangement.Start) {
                        Text(
                            text = stringResource(R.string.plate_number),
                            color = PlexTheme.colors.textSecondary,
                            style = PlexTheme.typography.bodyMedium
                        )
                        Spacer(modifier = Modifier.width(PlexTheme.spacing.extraSmall))
                        Text(
                            text = number,
                            color = PlexTheme.colors.textPrimary,
                            style = PlexTheme.typography.bodyMedium
                        )
                    }
                }
            }
            // The button appears only when a callback is passed. LegDropOff passes one only when
            // isCallDriverEnabled is true.
            onPrimaryAction?.let {
                CallDriverButton(it)
            }
        }
        Spacer(modifier = Modifier.height(PlexTheme.spacing.small))

        PlexDivider(orientation = DividerOrientation.Horizontal)

        Spacer(modifier = Modifier.height(PlexTheme.spacing.small))
    }
}

/**
 * Reports a duration expansion for this ride through viewModel.track. It runs as the card's third
 * action, which DurationSection calls each time the section expands.
 */
private fun trackDriverDetails(
    viewModel: TripDetailsViewModel,
    leg: TripRouteViaLegUIModel
) {
    viewModel.track {
        onDurationExpanded(leg.rideId)
    }
}

/**
 * Chooses which action bar, if any, goes below the timeline. It shows nothing when the leg's
 * options are disallowed or its state and flow match no branch.
 */
@Composable
private fun RideActionBar(
    leg: TripRouteViaLegUIModel,
    paymentUiModel: PaymentMethodUiModel?,
    onPrimaryAction: (() -> Unit)?,
    onSecondaryAction: () -> Unit
) {
    // ACCEPTED or PENDING rides, and legs in the NEXT_RIDES or NEXT_RIDES_BANNER flows, get the
    // WFR bar. BOARDED rides outside those flows get the share bar. Any other case gets nothing;
    // for example, a FINISHED ride in the INTERMODAL flow shows no action bar.
    if (leg.rideState == RideStatus.ACCEPTED
        || leg.rideState == RideStatus.PENDING
        || leg.legsDetailsFlowType == LegsDetailsFlowType.NEXT_RIDES
        || leg.legsDetailsFlowType == LegsDetailsFlowType.NEXT_RIDES_BANNER
    ) {
        // This return drops the whole WFR bar, payment and passenger chips included, not just the
        // options button.
        if (!leg.allowShowingMicrotransitTripOptions) return
        // The passenger count is passed as the supportPhone argument, and WFRActionBar shows it as
        // the passenger chip's text.
        val supportPhone = leg.numOfPassengers
        // The passenger chip is clickable only when WFR edits are allowed and the ride has not
        // progressed. onPrimaryActionClick is itself composable and returns null without a
        // FragmentActivity, which also leaves the chip disabled.
        val onPassengerClick = if (leg.allowChangePassengersAndLuggageInWfr && !leg.isRideProgressed) {
            onPrimaryActionClick(leg.rideId, leg.legsDetailsFlowType == LegsDetailsFlowType.NEXT_RIDES)
        } else {
            null
        }

        WFRActionBar(
            paymentUIModel = paymentUiModel,
            supportPhone = supportPhone,
            onCallClick = onPassengerClick,
            onPrimaryAction = onPrimaryAction,
        )
    } else if (leg.rideState == RideStatus.BOARDED) {
        InRideActionBar(onAction = onSecondaryAction)
    }
}

/**
 * Bar for the wait-for-ride stage. Payment and passenger chips sit on the left, and the options
 * button sits on the right.
 */
@Composable
private fun WFRActionBar(
    paymentUIModel: PaymentMethodUiModel? = null,
    supportPhone: Int? = null,
    onCallClick: (() -> Unit)? = null,
    onPrimaryAction: (() -> Unit)?,
) {
    // The start padding of 56.dp matches the width of the timeline column, so the chips line up
    // with the text above them.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 56.dp, top = PlexTheme.spacing.medium, end = PlexTheme.spacing.medium),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f, fill = false) lets the chip group shrink before the options button loses any
        // space, without stretching the group when it is narrow.
        Row(
            modifier = Modifier.weight(1f, fill = false),
            horizontalArrangement = Arrangement.spacedBy(PlexTheme.spacing.medium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            paymentUIModel?.let {
                // The payment chip is also weighted without fill, so a long payment label is the
                // first thing to give up width inside the group.
                PaymentChip(Modifier.weight(1f, fill = false), it, null)
            }

            supportPhone?.let {
                // The chip is ENABLED only when it has a click callback. Otherwise it is DISABLED
                // and gets doNothing, because onClick does not accept null.
                PassengerChip(
                    chipType = if (onCallClick != null) ChipType.ENABLED else ChipType.DISABLED,
                    text = it.toString(),
                    onClick = onCallClick ?: ::doNothing
                )
            }
        }
        Spacer(modifier = Modifier.width(PlexTheme.spacing.medium))

        onPrimaryAction?.let {
            CircleOptionsButton(onClick = onPrimaryAction)
        }
    }
}

/**
 * No-op handler for the disabled passenger chip.
 */
private fun doNothing() {
}


/**
 * Bar shown while the rider is on board: a single share button aligned to the end of the row.
 */
@Composable
private fun InRideActionBar(
    onAction: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                top = PlexTheme.spacing.medium,
                end = PlexTheme.spacing.medium
            ),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        ShareMyRideButton { onAction() }
    }
}

/**
 * Draws the drop-off content with a dashed line beside it, sized to the content's height.
 */
@Composable
private fun LegDropOff(leg: TripRouteViaLegUIModel, onPrimaryAction: () -> Unit = {}) {
    // Height of the drop-off content, used to size the timeline drawn beside it
    var maxHeight by remember {
        mutableStateOf(0.dp)
    }
    val density = LocalDensity.current

    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        VerticalTimeLine(maxHeight)
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .wrapContentWidth()
                .onGloballyPositioned { coordinates ->
                    maxHeight = with(density) { coordinates.size.height.toDp() }
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            leg.leadingDisclaimerLabel?.let { disclaimer ->
                DisclaimerLabel(
                    Modifier.padding(end = 16.dp, bottom = 16.dp),
                    disclaimer,
                    false,
                    Arrangement.Start
                )
            }
            // With calling enabled, the callback posts ContactDriverEvent on the application event
            // bus. Otherwise null is passed and DriverDetails draws no call button.
            leg.driverDetailsUiModel?.let { driverDetails ->
                DriverDetails(
                    driverDetails,
                    if (leg.isCallDriverEnabled) {
                        { ViaRiderApplication.getInstance().getEventBus().post(ContactDriverEvent) }
                    } else {
                        null
                    }
                )
            }
            Column(
                modifier = Modifier.wrapContentWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                leg.dropoffAddress?.let { address ->
                    val textColor = if (leg.legsDetailsFlowType == LegsDetailsFlowType.INTERMODAL && !leg.isActiveLeg) {
                        PlexTheme.colors.textSecondary
                    } else {
                        PlexTheme.colors.textPrimary
                    }
                    Text(
                        text = address.trim(),
                        modifier = Modifier
                            .conditional(leg.driverDetailsUiModel == null && leg.duration == null) {
                                padding(bottom = 12.dp)
                            }
                            .padding(end = PlexTheme.spacing.medium),
                        color = textColor,
                        style = PlexTheme.typography.bodyLarge
                    )
                }
                // The duration section gets the card's third action, so expanding it triggers
                // trackDriverDetails.
                leg.duration?.let { duration ->
                    DurationSection(duration, onPrimaryAction)
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(end = PlexTheme.spacing.medium)
                ) {
                    // hasDescription is read in the ETA branch below to decide whether the time
                    // should take a weighted share.
                    val hasDescription = leg.cardLabel != null
                    leg.cardLabel?.let { description ->
                        Text(
                            text = description.trim(),
                            modifier = Modifier.weight(3f),
                            color = PlexTheme.colors.textPrimary,
                            style = PlexTheme.typography.bodyLarge
                        )
                    }
                    leg.dropoffEta?.let { time ->
                        // Long texts, or a time without description, share the row width
                        val weightModifier = if (time.length > 8 || !hasDescription) {
                            // With label "Drop-off" and time "10:45 AM" (8 characters), the time
                            // is unweighted and keeps its own width while the label fills the
                            // rest. With "10:45 - 10:55" (13 characters), the label and time split
                            // the free width 3:2.
                            Modifier.weight(2f)
                        } else {
                            Modifier
                        }
                        Text(
                            text = time.trim(),
                            modifier = Modifier
                                .padding(start = PlexTheme.spacing.medium)
                                .then(weightModifier),
                            color = PlexTheme.colors.textPrimary,
                            textAlign = TextAlign.End,
                            style = PlexTheme.typography.bodyLarge
                        )
                    }
                }
            }
        }
    }
}

/**
 * Pickup row. IntrinsicSize.Max gives the row a fixed height, so the solid line inside
 * TransportationTimeLineVerticalLine, weighted 1f, can stretch down to the bottom of the pickup
 * cell.
 */
@Composable
private fun LegPickup(leg: TripRouteViaLegUIModel, analyticsProposal: AnalyticsProposalData?) {
    val configuration = LocalConfiguration.current
    // The screen width in dp is passed to LegPickupDetails to cap the width of a live ETA.
    val width = configuration.screenWidthDp

    Row(
        modifier = Modifier.height(IntrinsicSize.Max),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        TransportationTimeLineVerticalLine(
            R.drawable.ic_van_journey,
            color = PlexTheme.colors.timelineSolid
        )
        Column(
            modifier = Modifier.wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The cell's 18.dp top padding moves the ETA title down so it lines up with the van
            // icon.
            PlexCell(
                verticalAlignment = Alignment.Top,
                contentPadding = PaddingValues(top = 18.dp),
                title = {
                    LegPickupDetails(leg, width)
                },
                subtitle = {
                    LegPickupLeading(leg, analyticsProposal)
                }
            )
        }
    }
}

/**
 * The ETA is drawn only when pickupEta is non-null and the ride is not FINISHED. The leading
 * spacer is always emitted.
 */
@Composable
private fun LegPickupDetails(leg: TripRouteViaLegUIModel, width: Int) {
    Spacer(modifier = Modifier.width(PlexTheme.spacing.extraSmall))
    leg.pickupEta?.let { etaOrScheduleTime ->
        if (leg.rideState != RideStatus.FINISHED) {
            TimeOrLiveETA(
                // A live ETA takes at most 60% of the screen width
                Modifier.conditional(leg.showPickupLiveIcon == true) {
                    // On a screen 360 dp wide, a live ETA is capped at 216 dp. Without the live
                    // icon there is no width limit.
                    widthIn(max = (width * 0.6).dp)
                },
                etaOrScheduleTime,
                leg.showPickupLiveIcon == true
            )
        }
    }
}

/**
 * Subtitle row of the pickup cell: the ride icon, followed by the high-demand chip when it
 * applies.
 */
@Composable
private fun LegPickupLeading(
    leg: TripRouteViaLegUIModel,
    analyticsProposal: AnalyticsProposalData?
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        RideIcon(
            leg,
            stringResource(
                R.string.talkback_via_leg_preview,
                stringResource(InfraR.string.app_name)
            )
        )
        Spacer(modifier = Modifier.width(PlexTheme.spacing.smallMedium))
        // The high-demand chip is shown only when the leg is marked high demand and has no ride
        // state yet.
        if (leg.isHighDemand && leg.rideState == null) {
            HighDemand(analyticsProposal)
        }
    }
}

/**
 * Shows the leg's remote icon when iconUrl is set, or else a local badge. Both get the same
 * accessibility description.
 */
@Composable
private fun RideIcon(
    leg: TripRouteViaLegUIModel,
    description: String
) {
    leg.iconUrl?.let { logo ->
        PlexAsyncImage(
            Uri.parse(logo),
            Modifier
                .height(20.dp)
                .clip(RoundedCornerShape(4.dp)),
            description,
            contentScale = ContentScale.Fit,
        )
    } ?: run {
        PlexBadge(
            modifier = Modifier.clip(RoundedCornerShape(4.dp)),
            leadingIcon = R.drawable.ic_partner_proposal_square_main,
            iconContentDescription = description
        )
    }
}

/**
 * Dashed line for the drop-off part. Nothing is drawn while the height is 0, which is the case
 * before LegDropOff has measured its content.
 */
@Composable
private fun VerticalTimeLine(height: Dp) {
    if (height > 0.dp) {
        Column(
            modifier = Modifier
                .width(56.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            DashedVerticalLine(
                PlexTheme.colors.timelineDashed,
                Modifier.height(height)
            )
        }
    }
}

/**
 * Public timeline column, 56.dp wide, with the icon on top and a line that fills the remaining
 * height through weight(1f). The line needs a parent with a bounded height, which LegPickup
 * provides with IntrinsicSize.Max.
 */
@Composable
fun TransportationTimeLineVerticalLine(
    @DrawableRes icon: Int,
    color: Color
) {
    Column(
        modifier = Modifier.width(56.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon is decorative (contentDescription is null). Its vertical padding sets where the
        // line starts.
        Icon(
            painter = painterResource(id = icon),
            contentDescription = null,
            modifier = Modifier.padding(vertical = PlexTheme.spacing.medium),
            tint = PlexTheme.colors.iconSecondary
        )
        // Only the top corners are rounded, by 1.5.dp, so the line meets the drop-off section
        // below with a square end.
        VerticalLine(
            Modifier
                .weight(1f)
                .clip(RoundedCornerShape(topStart = 1.5.dp, topEnd = 1.5.dp)),
            color,
        )
    }
}

/**
 * Warning-colored status chip. A tap logs the proposal click and opens the explanation dialog.
 */
@Composable
private fun HighDemand(analyticsProposal: AnalyticsProposalData?) {
    StatusChip(
        stringResource(R.string.high_demand),
        PlexTheme.colors.warning,
        R.drawable.ic_plex_warning
    ) {
        onHighDemandClick(analyticsProposal)
    }
}

/**
 * The proposal UUID is read through a chain of safe calls, so the event gets null if any level is
 * missing. The dialog is shown in every case.
 */
private fun onHighDemandClick(analyticsProposal: AnalyticsProposalData?) {
    UserEngagementTracking.trackEvent(
        ProposalClickEvent(
            analyticsProposal?.proposal?.proposal?.proposalUUID
        )
    )

    showHighDemandDialog()
}

/**
 * The strings come from the application instance rather than stringResource, because this runs in
 * a click handler outside composition.
 */
private fun showHighDemandDialog() {
    val app = ViaRiderApplication.getInstance()
    val title = app.getString(R.string.high_demand_dialog_title)
    val message = app.getString(R.string.high_demand_dialog_body)
    showInfoDialog(title, message)
}

/**
 * Driver header. Nothing is drawn unless driverName is set, and that includes the call button.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
private fun DriverDetailsHeader(driverDetailsUiModel: DriverDetailsUiModel) {
    driverDetailsUiModel.driverName?.let { driverName ->
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth()
        ) {
            val context = LocalContext.current
            // A null or failing driverImage shows the ic_driver_plex placeholder, the same image
            // used while loading.
            GlideImage(
                model = driverDetailsUiModel.driverImage?.let { Uri.parse(it) },
                contentDescription = stringResource(R.string.talkback_wait_for_ride_driver_name, driverName),
                modifier = Modifier
                    .height(36.dp)
                    .width(36.dp)
                    .clip(CircleShape)
                    .border(1.dp, PlexTheme.colors.borderAvatar, CircleShape),
                contentScale = ContentScale.FillBounds,
                loading = placeholder(R.drawable.ic_driver_plex),
                failure = placeholder(R.drawable.ic_driver_plex),
            ) {
                // Asks Glide to decode at the displayed size. For example, 36 dp at density 3 is a
                // 108-pixel override.
                it.override(dpToPx(context, 36f).roundToInt())
            }
            Spacer(modifier = Modifier.width(PlexTheme.spacing.smallMedium))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = driverName,
                    style = PlexTheme.typography.bodyMedium
                )
                driverDetailsUiModel.carModel?.let { carModel ->
                    Text(
                        text = carModel,
                        color = PlexTheme.colors.iconSecondary,
                        style = PlexTheme.typography.bodySmall
                    )
                }
            }
            // This call button is shown only when isPhoneNumberMasked is true. It posts
            // CallDriverEvent with the ride supplier on the application event bus.
            if (driverDetailsUiModel.isPhoneNumberMasked) {
                val callDescription = stringResource(R.string.talkback_wait_for_ride_call)
                Surface(
                    onClick = {
                        ViaRiderApplication.getInstance().getEventBus()
                            .post(CallDriverEvent(driverDetailsUiModel.rideSupplier))
                    },
                    modifier = Modifier
                        .size(36.dp)
                        .clearAndSetSemantics {
                            contentDescription = callDescription
                            role = Role.Button
                        },
                    shape = CircleShape,
                    color = Color.Transparent,
                    border = BorderStroke(1.dp, PlexTheme.colors.borderButton)
                ) {
                    PlexIcon(
                        R.drawable.ic_call,
                        Modifier
                            .requiredSize(20.dp)
                            .align(Alignment.CenterVertically),
                        PlexTheme.colors.iconSecondary
                    )
                }
            }
        }
    }
}

/**
 * Collapsible duration row with its own remembered expand state. The state resets when the row
 * leaves composition. onCollapse runs only on a tap that expands the row; a tap that collapses it
 * calls nothing.
 */
@Composable
private fun DurationSection(text: String, onCollapse: () -> Unit = {}) {
    var isExpanded by remember { mutableStateOf(false) }
    // Both descriptions are resolved here because stringResource can only be called during
    // composition, not inside the semantics lambda.
    val expandedDescription = stringResource(R.string.talkback_expanded)
    val collapsedDescription = stringResource(R.string.talkback_collapsed)

    Column(
        modifier = Modifier.clickable(onClick = {
            isExpanded = !isExpanded
            if (isExpanded) {
                onCollapse()
            }
        }).semantics(mergeDescendants = true) {
            role = Role.Button
            stateDescription = if (isExpanded) {
                expandedDescription
            } else {
                collapsedDescription
            }
        }.padding(
            top = PlexTheme.spacing.small,
            end = PlexTheme.spacing.medium,
            bottom = PlexTheme.spacing.small
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.padding(bottom = PlexTheme.spacing.extraSmall),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = text,
                modifier = Modifier,
                style = PlexTheme.typography.bodyMedium,
                color = PlexTheme.colors.textSecondary,
                textAlign = TextAlign.Center
            )

            // The spacer and chevron are removed from semantics, so the merged node reads only the
            // duration text and its state.
            Spacer(modifier = Modifier.clearAndSetSemantics { }
                .width(PlexTheme.spacing.extraSmall)
            )
            // The chevron points up when the row is expanded and down when it is collapsed.
            Icon(
                painter = painterResource(id = if (isExpanded) R.drawable.plex_ic_chevron_up else R.drawable.plex_ic_chevron_down),
                contentDescription = null,
                modifier = Modifier
                    .clearAndSetSemantics { }
                    .size(16.dp),
                tint = PlexTheme.colors.textSecondary
            )
        }
        AnimatedVisibility(
            visible = isExpanded,
            enter = expandVertically(),
            exit = shrinkVertically()
        ) {
            Text(
                text = ""
            )
        }
    }
}

/**
 * Sends a ShareRideEvent for the leg's ride. The rest of the event's fields come from
 * getShareAnalyticsData for the same ride id.
 */
private fun trackShareRide(
    viewModel: TripDetailsViewModel,
    tripLeg: TripRouteViaLegUIModel
) {
    val analyticsData = viewModel.getShareAnalyticsData(tripLeg.rideId)
    UserEngagementTracking.trackEvent(
        ShareRideEvent(
            tripLeg.rideId,
            1,
            analyticsData.clientTs,
            analyticsData.tripId,
            analyticsData.rideType,
            analyticsData.pickupTs,
            analyticsData.tripLeg,
            analyticsData.viaTripLeg
        )
    )
}

/**
 * Composable factory for a callback. It must be called during composition, because it reads
 * LocalContext and hiltViewModel. It returns null when there is no FragmentActivity.
 */
@Composable
private fun onPrimaryActionClick(leg: Long? = null, isNextRideLeg: Boolean): (() -> Unit)? {
    val context = LocalContext.current
    val fragmentActivity = context.findFragmentActivity() ?: return null
    val viewModel: TripDetailsViewModel = hiltViewModel(fragmentActivity)

    // The returned callback opens the edit-ride dialog. Only for next-ride legs does it pass
    // dismissAndGoBack as the plan callback.
    return {
        showEditRideDialog(fragmentActivity, isNextRideLeg, leg) {
            dismissAndGoBack(viewModel, fragmentActivity)
        }
    }
}

/**
 * For every flow except NEXT_RIDES, this calls prepareRideCancellation as soon as it runs and
 * returns null. For NEXT_RIDES with a non-null activity, it returns a callback that runs
 * showIntermodalDialog. For NEXT_RIDES without an activity, it returns null and does nothing else.
 */
private fun createNextRidesAction(
    activity: Activity?,
    leg: TripRouteViaLegUIModel,
    viewModel: TripDetailsViewModel
): (() -> Unit)? {
    if (leg.legsDetailsFlowType != LegsDetailsFlowType.NEXT_RIDES) {
        viewModel.prepareRideCancellation()
    }

    return if (leg.legsDetailsFlowType == LegsDetailsFlowType.NEXT_RIDES && activity != null) {
        {
            showIntermodalDialog(viewModel, activity)
        }
    } else {
        null
    }
}

/**
 * Counts the route's IntermodalLeg entries (0 if tripRouteModel is null), refreshes trips, shows
 * the ride-cancelled snackbar, and then goes back when at most one such leg exists. For example, a
 * count of 3 stays on the screen, while a count of 1 calls onBackPressed.
 */
private fun showIntermodalDialog(
    viewModel: TripDetailsViewModel,
    activity: Activity
) {
    // The count is taken before refreshTrips, so it reflects the route as it stood before the
    // refresh.
    val legSize = viewModel.tripRouteModel
        ?.legs
        ?.filterIsInstance<IntermodalLeg>()
        ?.size ?: 0

    viewModel.refreshTrips()

    // android.R.id.content is the root content view of the activity and anchors the snackbar.
    val rootView: View = activity.findViewById(android.R.id.content)
    createRideCancelledSnackbar(rootView).show()

    if (legSize <= 1) {
        activity.onBackPressed()
    }
}

/**
 * Shows EditRideDialog through the activity's dialog manager. For legs that are not next-ride
 * legs, the dialog gets a null ride id and a null plan callback.
 */
private fun showEditRideDialog(
    fragmentActivity: FragmentActivity,
    isNextRideLeg: Boolean,
    leg: Long?,
    onRidePlan: () -> Unit
) {
    val dialogManager = DialogManagerProvider.from(fragmentActivity)
    dialogManager.showComposeDialog(
        fragmentActivity,
        EditRideDialog(
            fragmentActivity,
            if (isNextRideLeg) leg else null,
            if (isNextRideLeg) onRidePlan else null
        ),
        true
    )
}

/**
 * Refreshes trips first and then pops the activity back with onBackPressed.
 */
private fun dismissAndGoBack(
    viewModel: TripDetailsViewModel,
    fragmentActivity: FragmentActivity
) {
    viewModel.refreshTrips()
    fragmentActivity.onBackPressed()
}
