/*
 * Zone status, out-of-zone text and bottom sheet state are not fields here; their accessors read
 * and write the CorePayload. The copy constructor reuses that same CorePayload object instead of
 * copying it, so a change made through one payload shows in every payload built from it, while the
 * deeplink, persona flag and payment view payload are copied as they stand at that moment.
 */
package via.rider.statemachine.payload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.interfaces.IPayloadWithCore;
import via.rider.interfaces.IPayloadWithPaymentView;
import via.rider.interfaces.PayloadWithCore;
import via.rider.interfaces.PaymentViewPayloadHolder;
import via.rider.model.ProposalDeeplinkWrapper;

/**
 * Payload of the idle (origin/destination selection) states. The zone status and the bottom sheet
 * state live in the core payload, so they carry over when a new idle payload is built from it.
 */
public class IdleStatePayload implements IPayloadWithCore, PayloadWithCore, IPayloadWithPaymentView, PaymentViewPayloadHolder {

    @NonNull
    private CorePayload corePayload;
    private ProposalDeeplinkWrapper proposalDeeplink;
    /**
     * Defaults to false; the copy constructor carries it over unchanged.
     */
    private boolean activePersonaChanged;
    private PaymentViewPayload paymentViewPayload;

    /**
     * Starts from a fresh CorePayload: bottom sheet state 4, in zone, no out-of-zone text.
     */
    public IdleStatePayload() {
        this(new CorePayload());
    }

    public IdleStatePayload(@NonNull CorePayload corePayload) {
        this.corePayload = corePayload;
    }

    public IdleStatePayload(@NonNull IdleStatePayload other) {
        this(other.corePayload);
        proposalDeeplink = other.proposalDeeplink;
        activePersonaChanged = other.activePersonaChanged;
        paymentViewPayload = other.paymentViewPayload;
    }

    @NonNull
    @Override
    public CorePayload getCorePayload() {
        return corePayload;
    }

    public void setCorePayload(@NonNull CorePayload corePayload) {
        this.corePayload = corePayload;
    }

    public boolean isInZone() {
        return corePayload.isInZone();
    }

    /**
     * Writes through to the CorePayload, so every payload sharing it sees the new status.
     */
    public void setInZone(boolean inZone) {
        corePayload.setInZone(inZone);
    }

    @Nullable
    public String getOutOfZoneText() {
        return corePayload.getOutOfZoneText();
    }

    public void setOutOfZoneText(@Nullable String outOfZoneText) {
        corePayload.setOutOfZoneText(outOfZoneText);
    }

    /**
     * Returns this so callers can chain it, unlike the other setters here, which return void.
     */
    public IdleStatePayload setBottomSheetState(int bottomSheetState) {
        corePayload.setBottomSheetState(bottomSheetState);
        return this;
    }

    @Nullable
    public ProposalDeeplinkWrapper getProposalDeeplink() {
        return proposalDeeplink;
    }

    public void setProposalDeeplink(@Nullable ProposalDeeplinkWrapper proposalDeeplink) {
        this.proposalDeeplink = proposalDeeplink;
    }

    public boolean isActivePersonaChanged() {
        return activePersonaChanged;
    }

    public void setActivePersonaChanged(boolean activePersonaChanged) {
        this.activePersonaChanged = activePersonaChanged;
    }

    @Nullable
    @Override
    public PaymentViewPayload getPaymentViewPayload() {
        return paymentViewPayload;
    }

    public void setPaymentViewPayload(@Nullable PaymentViewPayload paymentViewPayload) {
        this.paymentViewPayload = paymentViewPayload;
    }
}
