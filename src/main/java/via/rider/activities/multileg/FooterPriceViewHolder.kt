/*
 * Fills the footer row of the multi-leg route list with up to three price rows and a disclaimer.
 * On each footer bind, the adapter calls bindPrices and bindDisclaimer with the prices and
 * disclaimer it stored in setItems. Each TripPrice is matched by list position to a fixed row: the
 * first fills the total row, the second the public transport row and the third the via row. Only
 * the first gets the total price style and bold font.
 */
package via.rider.activities.multileg

import android.view.View
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import hinwech.neumunster.R
import via.rider.components.CustomTextView
import via.rider.databinding.PriceRowBinding
import via.rider.databinding.RouteFooterItemBinding
import via.rider.frontend.entity.directions.TripPrice
import via.rider.util.TextFormatUtils

internal class FooterPriceViewHolder(binding: RouteFooterItemBinding) :
    MultiLegAdapter.FooterViewHolder(binding) {
    private val totalPriceBinding: PriceRowBinding = binding.llTotalPrice
    private val publicTransportPriceBinding: PriceRowBinding = binding.llPublicTransportPrice
    private val viaPriceBinding: PriceRowBinding = binding.llViaPrice
    private val disclaimerView = binding.tvDisclaimer


    fun bindDisclaimer(disclaimer: String?) {
        TextFormatUtils.setTextOrHide(disclaimer, this.disclaimerView)
    }

    fun bindPrices(tripPriceList: MutableList<TripPrice?>?) {
        // Row order matches price position: index 0 fills the total row, 1 the public transport
        // row and 2 the via row. The list must therefore hold at most three entries.
        val pricesRows = listOf<View>(
            totalPriceBinding.root,
            publicTransportPriceBinding.root,
            viaPriceBinding.root
        )

        // With no prices the method returns before touching any row, so each row keeps the
        // visibility it already had.
        if (tripPriceList == null || tripPriceList.isEmpty()) return

        for (priceIndex in 0..<tripPriceList.size) {
            val priceRow = pricesRows[priceIndex]
            // Entries must be non-null, because the !! throws on a null element.
            val price: TripPrice = tripPriceList.get(priceIndex)!!
            val label = price.label
            val value = price.price

            // A price missing either its label or its amount hides its whole row instead of
            // showing half of it. For example, label "Total" with a null price leaves row 0 gone.
            if (label.isNullOrEmpty() || value.isNullOrEmpty()) {
                priceRow.setVisibility(View.GONE)
                continue
            }
            // Visibility is set back explicitly because a recycled footer may have hidden this row
            // on an earlier bind.
            priceRow.visibility = View.VISIBLE

            val tvPriceTitle: TextView = priceRow.findViewById<TextView>(R.id.tvPriceTitle)
            val tvPriceSubtitle: CustomTextView =
                priceRow.findViewById<CustomTextView>(R.id.tvPriceSubtitle)
            val tvPriceDescription: CustomTextView =
                priceRow.findViewById<CustomTextView>(R.id.tvPriceDescription)

            tvPriceTitle.setText(price.label)
            tvPriceSubtitle.setText(price.price)

            // Both branches set the text appearance and the font, so a recycled row never keeps
            // the other row's look.
            if (priceIndex == 0) {
                TextViewCompat.setTextAppearance(
                    tvPriceSubtitle,
                    R.style.multi_leg_list_total_price_text_style
                )
                tvPriceSubtitle.applyFont(tvPriceSubtitle.getContext().getString(R.string.typeface_bold))
            } else {
                TextViewCompat.setTextAppearance(
                    tvPriceSubtitle,
                    R.style.multi_leg_list_price_text_style
                )
                tvPriceSubtitle.applyFont(tvPriceSubtitle.context.getString(R.string.typeface_regular))
            }

            val description = price.description
            TextFormatUtils.setTextOrHide(description, tvPriceDescription)
        }
    }
}
