// Stand-in for Adyen client-side encryption v5 (com.adyen.checkout:cse 5.x), which Maven Central doesn't serve.
// Encrypts each card field on the device with the public key that the payment session carries (an RSA key, X.509 in
// Base64, as the backend stand-in issues it): RSA-OAEP with SHA-256, Base64. Only the key's owner can read the fields.
package com.adyen.checkout.cse.internal;

import com.adyen.checkout.core.exception.CheckoutException;
import com.adyen.checkout.cse.Card;
import com.adyen.checkout.cse.EncryptedCard;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Locale;
import javax.crypto.Cipher;

public class CardEncryptorImpl {
    public EncryptedCard encryptFields(Card card, String publicKey) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
            return new EncryptedCard(
                    encrypt(key, card.number),
                    encrypt(key, card.expiryMonth == null ? null : String.format(Locale.US, "%02d", card.expiryMonth)),
                    encrypt(key, card.expiryYear == null ? null : String.valueOf(card.expiryYear)),
                    encrypt(key, card.cvc));
        } catch (Exception e) {
            throw new CheckoutException("Card encryption failed", e);
        }
    }

    private static String encrypt(PublicKey key, String value) throws Exception {
        if (value == null) return null;
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
    }
}
