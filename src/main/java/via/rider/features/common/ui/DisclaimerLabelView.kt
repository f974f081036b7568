package via.rider.features.common.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A small disclaimer line under a list item; hidden while it has no text. */
class DisclaimerLabelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle,
) : AppCompatTextView(context, attrs, defStyleAttr) {
    fun setDisclaimerText(disclaimer: CharSequence?) {
        text = disclaimer
        visibility = if (disclaimer.isNullOrEmpty()) GONE else VISIBLE
    }
}
