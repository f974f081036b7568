/*
 * Represents one ride offer read from JSON: its numeric id, prescheduled ride id and UUID, the
 * nested RideInfo, issue and expiry times, display flags and labels, supplier, currency and a
 * route flag. Jackson fills every JSON field through the 21-parameter constructor;
 * isScheduledRidesProposal is the only field it neither reads nor writes. After parsing,
 * timeToExpiry, proposalType and the scheduled flag can change through setters, and the rest stays
 * as parsed. RideProposalContainer nests it under proposal.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * With getter and is-getter detection off, only the annotated fields shape the JSON, so accessors
 * such as isHighWay() or canShowRoute() cannot add properties.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class RideProposal implements Serializable {
    @JsonProperty("proposal_id")
    private Long proposalId;
    @JsonProperty("prescheduled_ride_id")
    private Long prescheduledRideId;
    @JsonProperty("proposal_uuid")
    private String proposalUUID;
    @JsonProperty("ride_info")
    private RideInfo rideInfo;
    @JsonProperty("issue_time")
    private Long issueTime;
    @JsonProperty("expiry_time")
    private Long expiryTime;
    /**
     * A Double beside the Long issue and expiry times; it is stored as sent and never recomputed
     * from them here, and only setTimeToExpiry changes it.
     */
    @JsonProperty("time_to_expiry")
    private Double timeToExpiry;
    /**
     * These primitive flags read as false when their key is missing or null under Jackson's
     * default settings, so false also covers "not sent".
     */
    @JsonProperty("is_shared_taxi_beta")
    private boolean isSharedTaxiBeta;
    @JsonProperty("is_new")
    private boolean isNew;
    @JsonProperty("is_highway")
    private boolean isHighWay;
    @JsonProperty("description_label")
    private String descriptionLabel;
    @JsonProperty("is_low_emission")
    private boolean isLowEmission;
    @JsonProperty("is_qr_badge_displayed")
    private boolean isQrBadgeDisplayed;
    /**
     * A plain String, unlike the ProposalType enum that RideProposalContainer uses for the same
     * key, so an unknown value parses here without error and has to be compared as text.
     */
    @JsonProperty("proposal_type")
    private String proposalType;
    /**
     * do_eta_info, ride_category_label, ride_supplier, call_to_action_button_text,
     * show_public_transport_wfr, currency and can_show_route also appear on RideProposalContainer.
     * Each level is parsed on its own, and no getter falls back to the other level when its own
     * value is null or false.
     */
    @JsonProperty("do_eta_info")
    private DoEtaInfo doEtaInfo;
    @JsonProperty("ride_category_label")
    private String rideCategoryLabel;
    @JsonProperty("ride_supplier")
    private RideSupplier rideSupplier;
    @JsonProperty("call_to_action_button_text")
    private String callToActionButtonText;
    @JsonProperty("show_public_transport_wfr")
    private boolean isShowPublicTransportWfr;
    @JsonProperty("currency")
    private String currency;
    @JsonProperty("can_show_route")
    private boolean canShowRoute;

    /**
     * Jackson matches arguments by key, so their order does not matter when parsing. Direct Java
     * callers, however, pass 21 positional values, among them seven booleans that can be swapped
     * silently.
     */
    @JsonCreator
    public RideProposal(@JsonProperty("proposal_id") Long proposalId,
            @JsonProperty("prescheduled_ride_id") Long prescheduledRideId,
            @JsonProperty("proposal_uuid") String proposalUUID,
            @JsonProperty("ride_info") RideInfo rideInfo,
            @JsonProperty("issue_time") Long issueTime,
            @JsonProperty("expiry_time") Long expiryTime,
            @JsonProperty("time_to_expiry") Double timeToExpiry,
            @JsonProperty("is_shared_taxi_beta") boolean isSharedTaxiBeta,
            @JsonProperty("is_new") boolean isNew,
            @JsonProperty("is_highway") boolean isHighWay,
            @JsonProperty("description_label") String descriptionLabel,
            @JsonProperty("is_low_emission") boolean isLowEmission,
            @JsonProperty("is_qr_badge_displayed") boolean isQrBadgeDisplayed,
            @JsonProperty("proposal_type") String proposalType,
            @JsonProperty("do_eta_info") DoEtaInfo doEtaInfo,
            @JsonProperty("ride_category_label") String rideCategoryLabel,
            @JsonProperty("ride_supplier") RideSupplier rideSupplier,
            @JsonProperty("call_to_action_button_text") String callToActionButtonText,
            @JsonProperty("show_public_transport_wfr") boolean isShowPublicTransportWfr,
            @JsonProperty("currency") String currency,
            @JsonProperty("can_show_route") boolean canShowRoute) {
        this.proposalId = proposalId;
        this.prescheduledRideId = prescheduledRideId;
        this.proposalUUID = proposalUUID;
        this.rideInfo = rideInfo;
        this.issueTime = issueTime;
        this.expiryTime = expiryTime;
        this.timeToExpiry = timeToExpiry;
        this.isSharedTaxiBeta = isSharedTaxiBeta;
        this.isNew = isNew;
        this.isHighWay = isHighWay;
        this.descriptionLabel = descriptionLabel;
        this.isLowEmission = isLowEmission;
        this.isQrBadgeDisplayed = isQrBadgeDisplayed;
        this.proposalType = proposalType;
        this.doEtaInfo = doEtaInfo;
        this.rideCategoryLabel = rideCategoryLabel;
        this.rideSupplier = rideSupplier;
        this.callToActionButtonText = callToActionButtonText;
        this.isShowPublicTransportWfr = isShowPublicTransportWfr;
        this.currency = currency;
        this.canShowRoute = canShowRoute;
    }

    public Long getProposalId() {
        return proposalId;
    }

    public Long getPrescheduledRideId() {
        return prescheduledRideId;
    }

    public String getProposalUUID() {
        return proposalUUID;
    }

    public RideInfo getRideInfo() {
        return rideInfo;
    }

    public Long getIssueTime() {
        return issueTime;
    }

    public Long getExpiryTime() {
        return expiryTime;
    }

    public Double getTimeToExpiry() {
        return timeToExpiry;
    }

    /**
     * Overwrites the parsed value; a later serialization writes the new number, because fields are
     * the output source.
     */
    public void setTimeToExpiry(Double timeToExpiry) {
        this.timeToExpiry = timeToExpiry;
    }

    public boolean isSharedTaxiBeta() {
        return isSharedTaxiBeta;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isHighWay() {
        return isHighWay;
    }

    public String getDescriptionLabel() {
        return descriptionLabel;
    }

    public boolean isLowEmission() {
        return isLowEmission;
    }

    public boolean isQrBadgeDisplayed() {
        return isQrBadgeDisplayed;
    }

    public String getProposalType() {
        return proposalType;
    }

    /**
     * Accepts any string; nothing here checks it against the ProposalType constant names.
     */
    public void setProposalType(String proposalType) {
        this.proposalType = proposalType;
    }

    public DoEtaInfo getDoEtaInfo() {
        return doEtaInfo;
    }

    public String getRideCategoryLabel() {
        return rideCategoryLabel;
    }

    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    public String getCallToActionButtonText() {
        return callToActionButtonText;
    }

    public boolean isShowPublicTransportWfr() {
        return isShowPublicTransportWfr;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean canShowRoute() {
        return canShowRoute;
    }

    @JsonIgnore
    private boolean isScheduledRidesProposal;

    public boolean isScheduledRidesProposal() {
        return isScheduledRidesProposal;
    }

    public void setScheduledRidesProposal(boolean scheduledRidesProposal) {
        isScheduledRidesProposal = scheduledRidesProposal;
    }
}
