/*
 * Mutable holder the proposal states pass along, built either around a CorePayload or as a copy of
 * another proposal payload. The copy constructor reuses the same CorePayload object, so zone and
 * bottom sheet state changed through one payload show in the payload it came from, while every
 * other field is copied as it stands at that moment. Each preschedule payload calls this copy
 * constructor first and then sets its own fields, so a field left out of it would fall back to its
 * default whenever a state builds a new payload.
 */
package via.rider.statemachine.payload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.features.zoom_button.model.type.ProposalZoomType;
import via.rider.frontend.entity.ride.RideProposalContainer;
import via.rider.interfaces.IPayloadWithCore;
import via.rider.interfaces.IPayloadWithPaymentView;
import via.rider.interfaces.PayloadWithCore;
import via.rider.interfaces.PaymentViewPayloadHolder;
import via.rider.model.BookingFlowStepsLoaderMode;
import via.rider.model.ProposalDeeplinkWrapper;

/**
 * Payload of the proposal states. Setters that callers chain return the payload. Wrapping payloads
 * (the preschedule ones) are built from another proposal payload and copy its values.
 */
public class ProposalStatePayload implements IPayloadWithCore, PayloadWithCore, IPayloadWithPaymentView, PaymentViewPayloadHolder {

    @NonNull
    private CorePayload corePayload;
    private ProposalDeeplinkWrapper proposalDeeplink;
    private boolean isRebook;
    private boolean pendingMapMove;
    private ProposalZoomType proposalZoomType;
    /**
     * A nullable Long, so an unset arrival time stays distinct from a timestamp of zero.
     */
    private Long stationArrivalTimestamp;
    private boolean proposalExpired;
    /**
     * Defaults to the proposal spinner; some preschedule payloads overwrite it right after
     * copying.
     */
    private BookingFlowStepsLoaderMode bookingFlowStepsLoaderMode = BookingFlowStepsLoaderMode.PROPOSAL_SPINNER;
    private PaymentViewPayload paymentViewPayload;
    private RideProposalContainer selectedProposalContainer;

    /**
     * Leaves every other field at its default: null, false, or the proposal spinner loader mode.
     */
    public ProposalStatePayload(@NonNull CorePayload corePayload) {
        this.corePayload = corePayload;
    }

    /**
     * Object fields such as the deeplink, payment view payload and selected proposal are copied by
     * reference, not cloned.
     */
    public ProposalStatePayload(@NonNull ProposalStatePayload other) {
        this(other.corePayload);
        proposalDeeplink = other.proposalDeeplink;
        isRebook = other.isRebook;
        pendingMapMove = other.pendingMapMove;
        proposalZoomType = other.proposalZoomType;
        stationArrivalTimestamp = other.stationArrivalTimestamp;
        proposalExpired = other.proposalExpired;
        bookingFlowStepsLoaderMode = other.bookingFlowStepsLoaderMode;
        paymentViewPayload = other.paymentViewPayload;
        selectedProposalContainer = other.selectedProposalContainer;
    }

    /** The proposal the rider selected, or null before a selection. */
    @Nullable
    public RideProposalContainer getSelectedProposalContainer() {
        return selectedProposalContainer;
    }

    /**
     * Subclasses can narrow the return type by overriding, as PrescheduleStatePayload does.
     */
    public ProposalStatePayload setSelectedProposalContainer(@Nullable RideProposalContainer selectedProposalContainer) {
        this.selectedProposalContainer = selectedProposalContainer;
        return this;
    }

    @NonNull
    @Override
    public CorePayload getCorePayload() {
        return corePayload;
    }

    /**
     * Replacing the core payload detaches this payload from any other payload still sharing the
     * old one.
     */
    public void setCorePayload(@NonNull CorePayload corePayload) {
        this.corePayload = corePayload;
    }

    @Nullable
    public ProposalDeeplinkWrapper getProposalDeeplink() {
        return proposalDeeplink;
    }

    public ProposalStatePayload setProposalDeeplink(@Nullable ProposalDeeplinkWrapper proposalDeeplink) {
        this.proposalDeeplink = proposalDeeplink;
        return this;
    }

    public boolean isRebook() {
        return isRebook;
    }

    public ProposalStatePayload setIsRebook(boolean isRebook) {
        this.isRebook = isRebook;
        return this;
    }

    /**
     * True while the map still has to move to the proposal's zoom target.
     */
    public boolean isPendingMapMove() {
        return pendingMapMove;
    }

    public ProposalStatePayload setPendingMapMove(boolean pendingMapMove) {
        this.pendingMapMove = pendingMapMove;
        return this;
    }

    @Nullable
    public ProposalZoomType getProposalZoomType() {
        return proposalZoomType;
    }

    public ProposalStatePayload setProposalZoomType(@Nullable ProposalZoomType proposalZoomType) {
        this.proposalZoomType = proposalZoomType;
        return this;
    }

    @Nullable
    public Long getStationArrivalTimestamp() {
        return stationArrivalTimestamp;
    }

    public ProposalStatePayload setStationArrivalTimestamp(@Nullable Long stationArrivalTimestamp) {
        this.stationArrivalTimestamp = stationArrivalTimestamp;
        return this;
    }

    public boolean isProposalExpired() {
        return proposalExpired;
    }

    /**
     * Returns void, unlike the chainable setters above, so it cannot sit inside a setter chain.
     */
    public void setProposalExpired(boolean proposalExpired) {
        this.proposalExpired = proposalExpired;
    }

    @NonNull
    public BookingFlowStepsLoaderMode getBookingFlowStepsLoaderMode() {
        return bookingFlowStepsLoaderMode;
    }

    public void setBookingFlowStepsLoaderMode(@NonNull BookingFlowStepsLoaderMode bookingFlowStepsLoaderMode) {
        this.bookingFlowStepsLoaderMode = bookingFlowStepsLoaderMode;
    }

    @Nullable
    @Override
    public PaymentViewPayload getPaymentViewPayload() {
        return paymentViewPayload;
    }

    /**
     * Nullable; the getter returns it as set, and the copy constructor hands the same instance to
     * the new payload.
     */
    public void setPaymentViewPayload(@Nullable PaymentViewPayload paymentViewPayload) {
        this.paymentViewPayload = paymentViewPayload;
    }
}
