/*
 * The search screen's selection kind; DEFAULT is its only constant.
 */
package via.rider.model

enum class SearchScreenSelectedType {
    DEFAULT,
}
