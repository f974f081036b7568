/*
 * Builds one consent row in code, with no layout file: a header holding the title and the switch,
 * and the description under it. bind shows a ConsentItem and keeps it in item. isOn reads the
 * switch live, so after the rider toggles it, isOn can differ from item.isOn, which bind leaves as
 * given.
 */
package via.rider.components.data_tracking

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.widget.TextViewCompat
import java.io.Serializable

/**
 * One kind of data tracking the rider may allow: its name and description, and a switch (locked
 * when the kind is not editable, as essential tracking is).
 */
class DataTrackingRowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    data class ConsentItem(
        val key: String,
        val title: String,
        val description: String,
        val isEditable: Boolean,
        val isOn: Boolean,
    ) : Serializable

    private val titleView = TextView(context).also { TextViewCompat.setTextAppearance(it, android.R.style.TextAppearance_Medium) }
    private val descriptionView = TextView(context)
    private val switch = SwitchCompat(context)

    var item: ConsentItem? = null
        private set

    init {
        orientation = VERTICAL
        // 16 dp in pixels, used on all four sides; at density 2.0 that is 32 px.
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        val header = LinearLayout(context)
        // Width 0 with weight 1 gives the title all the width the switch leaves, which keeps the
        // switch at the end of the header.
        header.addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        header.addView(switch)
        addView(header)
        addView(descriptionView)
    }

    fun bind(item: ConsentItem) {
        this.item = item
        titleView.text = item.title
        descriptionView.text = item.description
        switch.isChecked = item.isOn
        // A locked switch still shows item.isOn, but the rider cannot change it.
        switch.isEnabled = item.isEditable
        switch.contentDescription = item.title
    }

    val isOn: Boolean
        get() = switch.isChecked
}
