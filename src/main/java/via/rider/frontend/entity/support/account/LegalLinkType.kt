/*
 * Tells whether a legal link is a mailto address or a URL.
 */
package via.rider.frontend.entity.support.account


enum class LegalLinkType {
    MAILTO,
    URL
}
