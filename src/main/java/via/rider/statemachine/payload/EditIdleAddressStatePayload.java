/*
 * Idle payload that adds the text typed in the origin and destination fields, both starting as
 * empty strings. Its copy constructor goes through the idle copy constructor, which shares the
 * source's CorePayload object, so zone and bottom sheet state stay linked between the two
 * payloads.
 */
package via.rider.statemachine.payload;

import androidx.annotation.NonNull;

/**
 * Idle payload while an address field is edited, with the text typed in each field.
 */
public class EditIdleAddressStatePayload extends IdleStatePayload {

    private String originAddressInputText = "";
    private String destinationAddressInputText = "";

    public EditIdleAddressStatePayload(@NonNull IdleStatePayload payload) {
        super(payload);
        // A plain idle payload has no typed text, so in that case both fields keep their empty
        // defaults.
        if (payload instanceof EditIdleAddressStatePayload) {
            originAddressInputText = ((EditIdleAddressStatePayload) payload).originAddressInputText;
            destinationAddressInputText = ((EditIdleAddressStatePayload) payload).destinationAddressInputText;
        }
    }

    @NonNull
    public String getOriginAddressInputText() {
        return originAddressInputText;
    }

    public void setOriginAddressInputText(@NonNull String originAddressInputText) {
        this.originAddressInputText = originAddressInputText;
    }

    @NonNull
    public String getDestinationAddressInputText() {
        return destinationAddressInputText;
    }

    public void setDestinationAddressInputText(@NonNull String destinationAddressInputText) {
        this.destinationAddressInputText = destinationAddressInputText;
    }
}
