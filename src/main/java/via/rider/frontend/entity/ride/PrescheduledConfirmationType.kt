/*
 * Lists two confirmation states; ordinal() numbers them from zero in this order.
 */
package via.rider.frontend.entity.ride


enum class PrescheduledConfirmationType {
    RESERVED,
    PENDING_APPROVAL
}
