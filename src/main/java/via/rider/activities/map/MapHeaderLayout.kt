package via.rider.activities.map

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The map screen's header (the toolbar's container): it starts below the status bar. */
class MapHeaderLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /** Pads the header's top by the status bar's height, [topInset] pixels. */
    fun setTopInset(topInset: Int) {
        if (paddingTop != topInset) {
            setPadding(paddingLeft, topInset, paddingRight, paddingBottom)
        }
    }
}
