/*
 * Pairs an optional remote image URL with a fallback drawable resource id.
 */
package via.rider.features.history

data class ImageResult(val url: String?, val resourceId: Int)
