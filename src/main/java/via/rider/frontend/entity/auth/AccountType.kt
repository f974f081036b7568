/*
 * Account kinds for WhoAmI; RIDER is the only constant.
 */
package via.rider.frontend.entity.auth


enum class AccountType {
    RIDER
}
