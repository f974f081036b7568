/*
 * Payment actions, each written to JSON as its lower-case snake name through toValue; for example,
 * TIP is written as "tip".
 */
package via.rider.frontend.entity.purchase

import com.fasterxml.jackson.annotation.JsonValue

enum class PaymentAction(private val value: String) {
    ADD_PAYMENT_METHOD("add_payment_method"),
    BOOK_RIDE("book_ride"),
    PURCHASE_CREDIT("purchase_credit"),
    PURCHASE_TICKET("purchase_ticket"),
    FIRST_RECURRING_PURCHASE_CREDIT("first_recurring_purchase_credit"),
    TIP("tip");

    @JsonValue
    fun toValue(): String = value
}
