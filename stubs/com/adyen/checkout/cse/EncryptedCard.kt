// Stand-in for Adyen client-side encryption v5 (com.adyen.checkout:cse 5.x), which Maven Central doesn't serve: encrypted card fields.
package com.adyen.checkout.cse

data class EncryptedCard(
    val encryptedNumber: String?,
    val encryptedExpiryMonth: String?,
    val encryptedExpiryYear: String?,
    val encryptedSecurityCode: String?,
)
