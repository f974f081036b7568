package via.rider.activities.map

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import via.smvvm.dimensions.Dimension
import via.smvvm.dimensions.DimensionType

/**
 * The layer of controls over the map (pin, location buttons, bottom buttons). It keeps its
 * children inside the part of the map the views around it leave uncovered, the same part the map
 * pads its camera to, so the pin stays over the camera target.
 */
class MapControlsLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Takes the largest covered extent of each edge (value plus offset); an edge no dimension
     * reports keeps its padding. Returns true when the padding changed.
     */
    fun applyDimensions(dimensions: Array<Dimension?>): Boolean {
        val top = coveredExtent(dimensions, DimensionType.TOP) ?: paddingTop
        val bottom = coveredExtent(dimensions, DimensionType.BOTTOM) ?: paddingBottom
        if (top == paddingTop && bottom == paddingBottom) return false
        setPadding(paddingLeft, top, paddingRight, bottom)
        return true
    }

    private fun coveredExtent(dimensions: Array<Dimension?>, type: DimensionType): Int? =
        dimensions.filterNotNull()
            .filter { it.type == type }
            .maxOfOrNull { it.value + it.offset }
            ?.coerceAtLeast(0)
}
