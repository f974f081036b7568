/*
 * Whether billing is none, optional or required.
 */
package via.rider.frontend.entity.payment


enum class BillingType {
    NONE,
    OPTIONAL,
    REQUIRED
}
