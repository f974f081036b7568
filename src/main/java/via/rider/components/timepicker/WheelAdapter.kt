package via.rider.components.timepicker

/**
 * The texts a [WheelPicker] shows, one per wheel position. Changing them redraws the wheel that
 * holds this adapter.
 */
open class WheelAdapter @JvmOverloads constructor(data: List<String> = emptyList()) {

    /** Told by the wheel holding this adapter when the texts change. */
    internal var onDataChanged: (() -> Unit)? = null

    var values: List<String> = ArrayList(data)
        set(value) {
            field = ArrayList(value)
            onDataChanged?.invoke()
        }

    fun setData(data: List<String>) {
        values = data
    }

    fun getItemCount(): Int = values.size

    fun itemCount(): Int = getItemCount()

    /** The text at [position], or "" outside the list. */
    fun getItemText(position: Int): String = values.getOrNull(position) ?: ""

    /** The first position showing [text], or -1. */
    fun indexOf(text: String): Int = values.indexOf(text)
}

/** The adapter under the name the travel reasons wheel uses. */
typealias WheelPickerAdapter = WheelAdapter
