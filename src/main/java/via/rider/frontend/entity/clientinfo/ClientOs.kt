/*
 * Client operating systems; ANDROID is the only one declared.
 */
package via.rider.frontend.entity.clientinfo


enum class ClientOs {
    ANDROID
}
