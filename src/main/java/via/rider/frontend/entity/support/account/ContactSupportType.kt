/*
 * Lists the three ways a rider can be sent to support: call, email or client support.
 */
package via.rider.frontend.entity.support.account


enum class ContactSupportType {
    CALL,
    EMAIL,
    CLIENT_SUPPORT
}
