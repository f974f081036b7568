/*
 * Defines the proposal_impression analytics event, which needs analytics consent and is routed to
 * Mixpanel and Braze. All parameters are computed once in init from the constructor values and the
 * current clock, so the event is a snapshot taken when it is constructed. Optional values are
 * added only when present, flags are written as fixed strings, and prices are converted from
 * integer amounts to units.
 */
package via.rider.features.proposal.analytics

import android.text.format.DateUtils

import java.math.BigDecimal
import java.util.Locale

import hinwech.neumunster.R

import via.analytics.events.EventType
import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.ViaRiderApplication
import via.rider.analytics.utils.AnalyticsUtils
import via.rider.features.proposal.model.LegLabel
import via.rider.frontend.entity.ride.RideInfo
import via.rider.frontend.entity.ride.RideProposal
import via.rider.frontend.entity.ride.RideProposalContainer
import via.sdk.consentmanager.ConsentType

/**
 * Every constructor argument is used only while init builds the parameter map, and none is read
 * afterwards.
 */
class ProposalImpressionEvent(
    private val rideProposalContainer: RideProposalContainer?,
    private val position: Int,
    private val currencyCode: String?,
    private val proposalSection: String?,
    private val proposalPositionInSection: Int,
    private val requestUUID: String,
    private val labels: List<LegLabel>,
    private val alternativeDeparturesTitle: String?,
    private val isRecurring: Boolean,
    private val isIntermodal: Boolean,
    private val isPrebooking: Boolean,
    private val totalViaLegs: Int,
    private val totalLegs: Int,
    private val totalProposalsOptions: Int,
    private val totalSectionProposalsOptions: Int,
    private val externalProviderType: String?,
) : BaseAnalyticsEvent(
        setOf(ConsentType.ANALYTICS),
        setOf(
            AnalyticsProviderType.Mixpanel,
            AnalyticsProviderType.Braze,
        ),
    ) {
    override val name: String
        get() = "proposal_impression"
    override val type: EventType
        get() = EventType.Other

    init {
        buildParameters()
    }

    /**
     * Parameter insertion order matters only around the null-cleanup call near the end. Everything
     * before it passes through that cleanup, while the four parameters added after it do not.
     */
    private fun buildParameters() {
        val proposal = rideProposalContainer?.proposal
        val supplier = rideProposalContainer?.rideSupplier
        val proposalType = proposal?.proposalType
        // The clock is read once, so the pickup ETA is measured relative to when the event was
        // built, not when it is sent.
        val impressionTimeMillis = System.currentTimeMillis()
        addParameter(
            "uuid",
            requestUUID,
        )
        proposalSection?.let {
            addParameter(
                "proposal_section",
                it,
            )
        }
        proposalType?.let {
            addParameter(
                "proposal_ride_type",
                it,
            )
        }
        addParameter(
            "proposal_position_in_section",
            proposalPositionInSection.toString(),
        )

        alternativeDeparturesTitle?.let {
            addParameter("pt_frequency_indication", it)
        }
        proposal
            ?.proposalUUID
            ?.let {
                addParameter(
                    "proposal_uuid",
                    it,
                )
            }
        proposal
            ?.rideInfo
            ?.priceDetails
            ?.priceChangeReasonText
            ?.let {
                addParameter(
                    "price_change_reason",
                    it,
                )
            }
        proposal
            ?.proposalId
            ?.let {
                addParameter(
                    "proposal_id",
                    it.toString(),
                )
            }
        supplier?.let {
            addParameter(
                "ride_supplier",
                it.name.lowercase(Locale.getDefault()),
            )
        }
        proposal
            ?.rideInfo
            ?.pickup
            ?.etaTime
            ?.let {
                // etaTime is taken as epoch seconds and converted to milliseconds before
                // subtracting now. For example, an ETA 600 s ahead gives 600000 / 60000 = 10.0
                // minutes, and an ETA already past gives a negative value.
                val etaMinutes = ((it.toLong() * DateUtils.SECOND_IN_MILLIS) - impressionTimeMillis).toDouble() / DateUtils.MINUTE_IN_MILLIS
                // The format string comes from app resources, but the ENGLISH locale keeps the
                // decimal separator a dot on every device.
                addParameter(
                    "pu_eta",
                    String.format(
                        Locale.ENGLISH,
                        ViaRiderApplication.getInstance().resources
                            .getString(R.string.proposal_pu_eta_formatter),
                        etaMinutes,
                    ),
                )
            }
        proposal
            ?.rideInfo
            ?.pickup
            ?.walkingDistanceInMeters
            ?.let {
                addParameter(
                    "walking_distance",
                    it.toString(),
                )
            }
        proposal
            ?.rideInfo
            ?.tollRoadText
            ?.let { addParameter("toll_cost", it) }
        // Boolean flags use mixed spellings across parameters: "Yes"/"No" here, "True"/"False" for
        // is_wav and the DO-ETA flag, and toString's "true"/"false" for the last three flags.
        addParameter(
            "is_qr",
            if (proposal != null && isQrProposal(proposal)) "Yes" else "No",
        )
        addParameter(
            "is_wav",
            if (rideProposalContainer?.isWav == true) "True" else "False",
        )
        proposal
            ?.rideInfo
            ?.let {
                addParameter(
                    "ride_cost",
                    rideCostInUnits(it).toString(),
                )
            }
        currencyCode
            ?.let {
                addParameter("ride_cost_currency", it)
            }
        addParameter(
            "proposal_position",
            position.toString(),
        )
        // originalPrice is truncated to Int and then divided by 100. For example, 999 becomes
        // "9.99".
        proposal
            ?.rideInfo
            ?.originalPrice
            ?.toInt()
            ?.let {
                val originalPrice = it / 100.0
                addParameter("original_ride_cost", originalPrice.toString())
            }

        val isLowEmission = proposal?.isLowEmission ?: false
        addParameter(
            "is_low_emission",
            if (isLowEmission) {
                "Yes"
            } else {
                "No"
            },
        )

        rideProposalContainer?.doEtaInfo?.isDoEtaPredicatedByAlgo?.let {
            addParameter(
                "is_do_eta_predicted_by_algo",
                if (it) "True" else "False",
            )
        }
        // An absent label is sent as the literal string "null", not as a missing parameter.
        addParameter(
            "high_demand_label",
            if (labels.contains(LegLabel.HIGH_DEMAND)) "Yes" else "null",
        )
        addParameter(
            "short_connection_label",
            if (labels.contains(LegLabel.SHORT_CONNECTION)) "Yes" else "null",
        )
        addParameter(
            "total_via_legs",
            totalViaLegs.toString(),
        )
        addParameter(
            "total_legs",
            totalLegs.toString(),
        )
        addParameter(
            "total_proposals_options",
            totalProposalsOptions.toString(),
        )
        addParameter(
            "total_section_proposals_options",
            totalSectionProposalsOptions.toString(),
        )
        // This runs over the parameters added so far. The recurring, intermodal, prebooking and
        // external-provider parameters are added after it and are not passed through this cleanup.
        AnalyticsUtils.cleanNullValuesFromMap(parameters)
        addParameter(
            "is_recurring_ride",
            isRecurring.toString(),
        )
        addParameter(
            "is_intermodal",
            isIntermodal.toString(),
        )
        addParameter(
            "is_prebooking",
            isPrebooking.toString(),
        )
        externalProviderType?.let {
            addParameter("external_provider", it)
        }
    }

    /**
     * Only positive costs are divided by 100. For example, 1250 becomes 12.5, while 0 stays 0.0
     * and -1 stays -1.0 unscaled. The value is truncated to Int before any scaling.
     */
    private fun rideCostInUnits(rideInfo: RideInfo): Double {
        val cost = rideInfo.rideCost.toInt()
        return BigDecimal
            .valueOf(
                if (cost > 0) cost / 100.0 else cost.toDouble(),
            ).toDouble()
    }

    /**
     * A proposal counts as QR only when the van has a QR code and the badge is flagged as
     * displayed. Either one alone is not enough.
     */
    private fun isQrProposal(proposal: RideProposal) = proposal.rideInfo?.vanInfo?.qrCode != null && proposal.isQrBadgeDisplayed
}
