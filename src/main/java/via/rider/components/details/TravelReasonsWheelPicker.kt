package via.rider.components.details

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import hinwech.neumunster.R
import io.reactivex.Observable
import via.rider.components.timepicker.WheelPicker
import via.rider.components.timepicker.WheelPickerAdapter
import via.rider.frontend.entity.ride.TravelReasonDetails

/**
 * Wheel picker for displaying and selecting travel reasons.
 */
@StabilityInferred(parameters = 0)
class TravelReasonsWheelPicker @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WheelPicker<TravelReasonDetails>(context, attrs, defStyleAttr) {

    private var items: List<TravelReasonDetails>? = null
    private var listener: SelectionListener? = null

    override val currentTimeText: String? get() = null

    override val defaultItemPosition: Int get() = 0

    fun setOnTravelReasonSelectionListener(listener: SelectionListener) {
        this.listener = listener
    }

    /**
     * Returns the currently selected item.
     * @return The selected TravelReasonDetails or null if none is selected
     */
    fun getSelectedItem(): TravelReasonDetails? {
        // Null before setItems and whenever the wheel position falls outside the list.
        return if (items != null && currentItemPosition >= 0 && items!!.size > currentItemPosition) {
            items!![currentItemPosition]
        } else {
            null
        }
    }

    /**
     * Calculates which item is selected based on the provided object.
     *
     * @param currentSelection Object that indicates the selected item.
     */
    fun setSelectedItem(currentSelection: TravelReasonDetails?) {
        setDefaultSelection(currentSelection)
    }

    /**
     * Selects the item equal to the provided one, or the first item if there is none.
     *
     * @param currentSelection Object that indicates the selected item.
     */
    fun setDefaultSelection(currentSelection: TravelReasonDetails?) {
        // Matches with equals. If there are no items, no selection or no match, it falls back to
        // index 0 with empty text. That fallback does nothing when items are null or empty.
        if (items != null && currentSelection != null && items!!.isNotEmpty()) {
            for (item in items!!) {
                if (currentSelection == item) {
                    selectItem(items!!.indexOf(item), formatItem(item))
                    return
                }
            }
        }
        selectItem(0, "")
    }

    /**
     * Called when the selected item is changed.
     */
    override fun onItemSelected(position: Int, item: String?) {
        // Indexes without a bounds check; selectItem checks the range before calling this.
        items?.let { items ->
            listener?.onTravelReasonSelected(items[position])
        }
    }

    /**
     * Empty text leaves the previous content description in place.
     */
    override fun setSelectedItemContentDescription(item: String?) {
        if (!TextUtils.isEmpty(item)) {
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            contentDescription = resources.getString(
                R.string.talkback_wheel_picker_item_description,
                item, adapter.itemCount()
            )
        }
    }

    /**
     * Convert the provided item to a string.
     *
     * @param value Item that we want to display
     */
    override fun formatItem(value: TravelReasonDetails): String = value.travelReasonText.orEmpty()

    /**
     * Out-of-range positions, or any call before setItems, are ignored without notifying the
     * listener.
     */
    override fun selectItem(position: Int, item: String?) {
        items?.let { items ->
            if (position >= 0 && items.size > position) {
                setSelectedItemPosition(position)
                onItemSelected(position, item)
            }
        }
    }

    /**
     * Adapter values are the formatted texts in list order, so wheel positions map directly onto
     * items. blockingGet completes at once for a finite list.
     */
    fun setItems(items: List<TravelReasonDetails>) {
        this.items = items
        adapter = WheelPickerAdapter()
        adapter.values = Observable.fromIterable(items)
            .map { item: TravelReasonDetails -> formatItem(item) }
            .toList()
            .blockingGet()
        setAdapter(adapter)
    }

    /**
     * Callback interface to be invoked when an item in this view has been selected.
     */
    fun interface SelectionListener {
        /**
         * Called upon successful selection of an item from TravelReasonsWheelPicker.
         * @param travelReasonDetails The selected item.
         */
        fun onTravelReasonSelected(travelReasonDetails: TravelReasonDetails)
    }
}
