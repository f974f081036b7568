// Stand-in for the Cardinal Commerce 3-D Secure SDK that Braintree's three-d-secure module calls; its own repository, not
package com.cardinalcommerce.cardinalmobilesdk.models;

public class ValidateResponse {
    private final CardinalActionCode actionCode;
    private final String errorDescription;

    public ValidateResponse(CardinalActionCode actionCode, String errorDescription) {
        this.actionCode = actionCode;
        this.errorDescription = errorDescription;
    }

    public CardinalActionCode getActionCode() {
        return actionCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
