/*
 * Wraps one ride proposal from JSON with the data shown around it: the proposal type as an enum,
 * the nested RideProposal, supplier, unavailable providers, pending state and message, currency,
 * labels, display flags and an optional announcement. Jackson builds it through the constructor,
 * then sets announcement straight into its field, the only field outside the constructor. This
 * class has no setters, so its own values stay as parsed. Several keys repeat keys inside the
 * nested proposal, and each level keeps its own value.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;

import via.rider.infra.entity.announcement.Announcement;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class RideProposalContainer implements Serializable {
    /**
     * Parsed into ProposalType by constant name. Under Jackson's default settings, a value other
     * than IMMEDIATE or PENDING fails parsing of the whole container, while the nested proposal's
     * proposal_type is a String and accepts any value.
     */
    @JsonProperty("proposal_type")
    private ProposalType proposalType;
    @JsonProperty("proposal")
    private RideProposal proposal;
    @JsonProperty("ride_supplier")
    private RideSupplier rideSupplier;
    /**
     * Null when the key is missing; each get returns the same list instance.
     */
    @JsonProperty("unavailable_providers")
    private List<UnavailableProvider> unavailableProviders;
    /**
     * The primitive booleans in this class read as false when their key is missing, under
     * Jackson's default settings.
     */
    @JsonProperty("is_wav")
    private boolean isWav;
    @JsonProperty("currency")
    private String currency;
    /**
     * pending_message and is_pending arrive as separate keys and nothing here ties them, so a
     * message can come with is_pending false, and the reverse.
     */
    @JsonProperty("pending_message")
    private String pendingMessage;
    @JsonProperty("is_pending")
    private boolean isPending;
    @JsonProperty("ride_category_label")
    private String rideCategoryLabel;
    /**
     * A String id, unlike the Long proposal_id inside the nested proposal.
     */
    @JsonProperty("proposal_options_id")
    private String proposalOptionsId;
    @JsonProperty("do_eta_info")
    private DoEtaInfo doEtaInfo;
    @JsonProperty("is_headline")
    private boolean isHeadline;
    @JsonProperty("show_public_transport_wfr")
    private boolean isShowPublicTransportWfr;
    @JsonProperty("call_to_action_button_text")
    private String callToActionButtonText;
    @JsonProperty("can_show_route")
    private boolean canShowRoute;
    /** Shown before the proposal can be booked, e.g. terms to accept; null for most proposals. */
    @JsonProperty("announcement")
    private Announcement announcement;

    /**
     * JSON key order does not matter, because Jackson matches each parameter by its key. Java
     * callers pass 15 positional values, and announcement stays null on any instance built this
     * way, since no parameter or setter sets it.
     */
    @JsonCreator
    public RideProposalContainer(@JsonProperty("proposal_type") ProposalType proposalType,
            @JsonProperty("proposal") RideProposal proposal,
            @JsonProperty("ride_supplier") RideSupplier rideSupplier,
            @JsonProperty("unavailable_providers") List<UnavailableProvider> unavailableProviders,
            @JsonProperty("is_wav") boolean isWav,
            @JsonProperty("currency") String currency,
            @JsonProperty("pending_message") String pendingMessage,
            @JsonProperty("is_pending") boolean isPending,
            @JsonProperty("ride_category_label") String rideCategoryLabel,
            @JsonProperty("proposal_options_id") String proposalOptionsId,
            @JsonProperty("do_eta_info") DoEtaInfo doEtaInfo,
            @JsonProperty("is_headline") boolean isHeadline,
            @JsonProperty("show_public_transport_wfr") boolean isShowPublicTransportWfr,
            @JsonProperty("call_to_action_button_text") String callToActionButtonText,
            @JsonProperty("can_show_route") boolean canShowRoute) {
        this.proposalType = proposalType;
        this.proposal = proposal;
        this.rideSupplier = rideSupplier;
        this.unavailableProviders = unavailableProviders;
        this.isWav = isWav;
        this.currency = currency;
        this.pendingMessage = pendingMessage;
        this.isPending = isPending;
        this.rideCategoryLabel = rideCategoryLabel;
        this.proposalOptionsId = proposalOptionsId;
        this.doEtaInfo = doEtaInfo;
        this.isHeadline = isHeadline;
        this.isShowPublicTransportWfr = isShowPublicTransportWfr;
        this.callToActionButtonText = callToActionButtonText;
        this.canShowRoute = canShowRoute;
    }

    public ProposalType getProposalType() {
        return proposalType;
    }

    public RideProposal getProposal() {
        return proposal;
    }

    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    public List<UnavailableProvider> getUnavailableProviders() {
        return unavailableProviders;
    }

    public boolean isWav() {
        return isWav;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPendingMessage() {
        return pendingMessage;
    }

    public boolean isPending() {
        return isPending;
    }

    public String getRideCategoryLabel() {
        return rideCategoryLabel;
    }

    public String getProposalOptionsId() {
        return proposalOptionsId;
    }

    public DoEtaInfo getDoEtaInfo() {
        return doEtaInfo;
    }

    public boolean isHeadline() {
        return isHeadline;
    }

    public boolean isShowPublicTransportWfr() {
        return isShowPublicTransportWfr;
    }

    public String getCallToActionButtonText() {
        return callToActionButtonText;
    }

    public boolean canShowRoute() {
        return canShowRoute;
    }

    /**
     * Returns what Jackson injected, which is null when the JSON has no announcement key.
     */
    public Announcement getAnnouncement() {
        return announcement;
    }
}
