package via.rider.analytics.enums

/**
 * Payment-method actions; value is sent, e.g. SetAsDefault as "set_as_default".
 */
enum class PaymentMethodActionType(val value: String) {
    Add("add"),
    Modify("modify"),
    Remove("remove"),
    SetAsDefault("set_as_default"),
}
