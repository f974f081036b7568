package via.rider.util.phonenumber

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import com.google.i18n.phonenumbers.PhoneNumberUtil

/** Shows a typed national phone number grouped the way the country of [iso] writes it, e.g. "2015550123" -> "(201) 555-0123". */
class PhoneNumberMaskTransformation(private val iso: String?) : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(iso?.uppercase() ?: "")
        var formatted = ""
        text.text.forEach { formatted = formatter.inputDigit(it) }
        // Where each typed character ends up: the n-th typed digit maps past the n-th digit of the formatted text.
        val originalToTransformed = IntArray(text.length + 1)
        var digits = 0
        formatted.forEachIndexed { index, c ->
            if (c.isLetterOrDigit() && digits < text.length) originalToTransformed[++digits] = index + 1
        }
        for (i in digits + 1..text.length) originalToTransformed[i] = formatted.length
        val mapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int) = originalToTransformed[offset.coerceIn(0, text.length)]

            override fun transformedToOriginal(offset: Int) =
                originalToTransformed.indexOfFirst { it >= offset }.let { if (it < 0) text.length else it }
        }
        return TransformedText(AnnotatedString(formatted), mapping)
    }
}
