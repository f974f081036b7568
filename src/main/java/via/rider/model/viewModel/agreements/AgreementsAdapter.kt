/*
 * Binds a list of agreement entries to RecyclerView rows, each showing formatted spannable text
 * next to a checkbox. Text taps and checkbox changes go to AgreementListener along with the item
 * bound at that moment. The adapter only reads the list it was given and keeps no checked state of
 * its own; the checkbox tint is the only thing it changes on the row.
 */
package via.rider.model.viewModel.agreements

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView
import hinwech.neumunster.R
import via.rider.frontend.entity.rider.configurations.AgreementDetailsUiData

@StabilityInferred(parameters = 0)
class AgreementsAdapter (
    private val dataSet: MutableList<AgreementDetailsUiData>,
    @ColorInt private val hyperLinkColor: Int,
    private val listener: AgreementListener)
: RecyclerView.Adapter<AgreementsAdapter.AgreementViewHolder>() {

    /**
     * Looks up the text and checkbox views once per inflated row, so binding a recycled row does
     * not search the view tree again.
     */
    @StabilityInferred(parameters = 0)
    class AgreementViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = itemView.findViewById(R.id.agreementItemText)
        val checkBox: CheckBox = itemView.findViewById(R.id.agreementItemCheckbox)
    }

    /**
     * Callbacks get the item that was bound when the event fired.
     */
    interface AgreementListener {
        fun onCheckedChanged(item: AgreementDetailsUiData?, isChecked: Boolean)

        fun onItemClicked(item: AgreementDetailsUiData?)
    }

    /**
     * Every listener is replaced on each bind, so a recycled row never reports events for the item
     * it showed before.
     */
    override fun onBindViewHolder(viewHolder: AgreementViewHolder, position: Int) {
        val item = dataSet[position]
        // SPANNABLE keeps the spans built by AgreementTextFormatter, such as the hyperlink color,
        // editable inside the TextView.
        viewHolder.text.setText(AgreementTextFormatter.formatText(item, hyperLinkColor), TextView.BufferType.SPANNABLE)
        viewHolder.text.setOnClickListener {
            listener.onItemClicked(item)
        }
        viewHolder.text.contentDescription = item.agreementDetails?.title

        viewHolder.checkBox.contentDescription = AgreementTextFormatter.formatContentDescription(item)

        // Checking an item turns its tint black, but unchecking leaves it black until the next
        // bind.
        viewHolder.checkBox.setOnCheckedChangeListener { _, b ->
            if (b) {
                viewHolder.checkBox.buttonTintList = ColorStateList.valueOf(Color.BLACK)
            }
            listener.onCheckedChanged(item, b)

        }

        // This runs on every bind, so the black tint from an earlier check on a recycled row is
        // replaced by this item's own checkboxColor.
        viewHolder.checkBox.buttonTintList = ColorStateList.valueOf(item.checkboxColor)
    }

    /**
     * Row count follows the list size as it stands at each call.
     */
    override fun getItemCount() = dataSet.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): AgreementViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.agreement_item, viewGroup, false)
        return AgreementViewHolder(view)
    }
}
