package via.rider.interfaces;

import androidx.annotation.NonNull;

import via.rider.statemachine.payload.CorePayload;

/** A state payload that carries the core payload (zone status, bottom sheet state) from state to state. */
public interface IPayloadWithCore {
    @NonNull
    CorePayload getCorePayload();
}
