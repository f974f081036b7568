/*
 * Payment event kinds, from rides and refunds to purchases, tips and OTHER.
 */
package via.rider.frontend.entity.history


enum class PaymentEventType {
    RIDE,
    RIDE_CANCEL,
    RIDE_NO_SHOW,
    RIDE_PASSENGER_COUNT_CHANGE,
    REFUND,
    CREDIT_PURCHASE,
    SUBSCRIPTION_PURCHASE,
    TIP,
    OTHER
}
