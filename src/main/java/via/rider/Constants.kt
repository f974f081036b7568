/*
 * Alpha values for shown and hidden views, plus NO_ID re-exported from via.rider.AppConstants.
 */
package via.rider

object Constants {
    const val VISIBLE_ALPHA = 1f
    const val HIDDEN_ALPHA = 0f

    object AppConstants {
        @JvmField val NO_ID: Long = via.rider.AppConstants.LongConstants.NO_ID
    }
}
