/*
 * Extension that sets a view's visibility to the given value.
 */
package via.rider.databinding

import android.view.View

fun View.setLoaderVisibility(visibility: Int) {
    this.visibility = visibility
}
