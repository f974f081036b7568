/*
 * Shows a banner with one line of text and an optional icon, inflated into this ConstraintLayout
 * through its view binding. The text setter writes straight to the text view. The icon setter
 * turns a name into a drawable by looking it up in BannerIcon.
 */
package via.rider.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import hinwech.neumunster.R
import via.rider.databinding.BannerBinding
import via.rider.features.trip_details.model.BannerIcon

class Banner(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    private val binding = BannerBinding.inflate((LayoutInflater.from(context)),this, true)
    private val textView = binding.tvBannerText
    private val iconView = binding.ivBannerIcon

    init {
        // Tints whatever icon is set later with the app's primary color.
        iconView.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary))
    }

    var text : String = ""
    set(value){
        textView.text = value
        field = value
    }

    var icon : String = ""
        set(value) {
            // If the name is not found, the current drawable and visibility stay as they are, but
            // the name is still stored in the field.
            BannerIcon.findByName(value)?.let {
                iconView.setImageDrawable(ContextCompat.getDrawable(context, it.resource))
                iconView.visibility = View.VISIBLE
            }
            field =  value
        }
}
