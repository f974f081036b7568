package via.rider.interfaces

import android.view.View

/** A bottom-sheet content view with a part that stays put while the rest scrolls. */
interface HasContentView {
    fun getStickyView(): View
}
