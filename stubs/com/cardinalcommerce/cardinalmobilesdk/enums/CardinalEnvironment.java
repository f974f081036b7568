// Stand-in for the Cardinal Commerce 3-D Secure SDK that Braintree's three-d-secure module calls; its own repository, not
package com.cardinalcommerce.cardinalmobilesdk.enums;

public enum CardinalEnvironment {
    STAGING, PRODUCTION
}
