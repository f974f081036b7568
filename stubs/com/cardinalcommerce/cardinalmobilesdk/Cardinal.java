// Stand-in for the Cardinal Commerce 3-D Secure SDK that Braintree's three-d-secure module calls; its own repository, not
// Maven Central, serves it. A card-verification service is not rebuilt here: the stand-in has no session to set up, so init reports
// a failed setup (no consumer session id) and a challenge ends with an ERROR response.
package com.cardinalcommerce.cardinalmobilesdk;

import android.content.Context;

import com.cardinalcommerce.cardinalmobilesdk.models.CardinalActionCode;
import com.cardinalcommerce.cardinalmobilesdk.models.CardinalChallengeObserver;
import com.cardinalcommerce.cardinalmobilesdk.models.CardinalConfigurationParameters;
import com.cardinalcommerce.cardinalmobilesdk.models.ValidateResponse;
import com.cardinalcommerce.cardinalmobilesdk.services.CardinalInitService;

public class Cardinal {
    private static final Cardinal INSTANCE = new Cardinal();
    private static final String UNAVAILABLE = "3-D Secure verification is not available on this device";

    public static Cardinal getInstance() {
        return INSTANCE;
    }

    public void configure(Context context, CardinalConfigurationParameters parameters) {
    }

    public void init(String jwt, CardinalInitService service) {
        service.onValidated(new ValidateResponse(CardinalActionCode.ERROR, UNAVAILABLE), null);
    }

    public void cca_continue(String transactionId, String payload, CardinalChallengeObserver observer) {
        observer.validated(new ValidateResponse(CardinalActionCode.ERROR, UNAVAILABLE));
    }

    public void cleanup() {
    }
}
