// Stand-in for Adyen client-side encryption v5 (com.adyen.checkout:cse 5.x), which Maven Central doesn't serve.
// The Adyen payment provider is not available here: card encryption fails with a CheckoutException.
package com.adyen.checkout.cse.internal;

import com.adyen.checkout.core.exception.CheckoutException;
import com.adyen.checkout.cse.Card;
import com.adyen.checkout.cse.EncryptedCard;

public class CardEncryptorImpl {
    public EncryptedCard encryptFields(Card card, String publicKey) {
        throw new CheckoutException("Adyen card encryption is not available");
    }
}
