/*
 * Turns an agreement's UI data into styled display text and plain accessibility text; both return
 * an empty string when the item or its details are null, and both fall back to the title.
 */
package via.rider.model.viewModel.agreements

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.webkit.URLUtil
import androidx.annotation.ColorInt
import via.rider.frontend.entity.rider.configurations.AgreementDetailsUiData

/** How an agreement row reads: its description parts styled by font type ("bold", "link"), or its title. */
object AgreementTextFormatter {
    private const val FONT_BOLD = "bold"
    private const val FONT_LINK = "link"

    @JvmStatic
    fun hasValidUrl(item: AgreementDetailsUiData?): Boolean = URLUtil.isValidUrl(item?.agreementDetails?.url)

    @JvmStatic
    fun formatText(item: AgreementDetailsUiData?, @ColorInt hyperLinkColor: Int): CharSequence {
        val details = item?.agreementDetails ?: return ""
        // Parts with null or empty values are dropped before styling, so they add no empty spans.
        val parts = details.agreementDescriptionList.orEmpty().filter { !it.value.isNullOrEmpty() }
        if (parts.isEmpty()) return details.title.orEmpty()
        val text = SpannableStringBuilder()
        for (part in parts) {
            val start = text.length
            text.append(part.value)
            // The font type is lowercased before matching, so "BOLD" and "Link" also apply; any
            // other or null font type leaves the part plain.
            when (part.fontType?.lowercase()) {
                FONT_BOLD -> text.setSpan(StyleSpan(Typeface.BOLD), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                FONT_LINK -> {
                    text.setSpan(ForegroundColorSpan(hyperLinkColor), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    text.setSpan(UnderlineSpan(), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
        return text
    }

    /** The plain text of the row, read by accessibility services for its checkbox. */
    @JvmStatic
    fun formatContentDescription(item: AgreementDetailsUiData?): String {
        val details = item?.agreementDetails ?: return ""
        val text = details.agreementDescriptionList.orEmpty().mapNotNull { it.value }.joinToString("")
        // Here only null values are skipped; the title is used only when the joined text is empty.
        return text.ifEmpty { details.title.orEmpty() }
    }
}
