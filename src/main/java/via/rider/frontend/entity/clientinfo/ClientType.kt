/*
 * Client kinds sent in ClientSpec; RIDER is the only one declared.
 */
package via.rider.frontend.entity.clientinfo


enum class ClientType {
    RIDER
}
