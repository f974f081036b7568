/*
 * Text helpers for views and logs: looking up string resources by name, rendering maps, prices and
 * talkback text, masking chosen URL query values, and showing or hiding a TextView depending on
 * whether it has text.
 */
package via.rider.util

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import hinwech.neumunster.R

import java.text.DecimalFormat

object TextFormatUtils : TextUtil() {

    private val decimalFormat = DecimalFormat("0.00")

    /** The app string whose resource name is [name], or null when there is none. */
    @JvmStatic
    fun resolveStringResourceFromName(context: Context, name: String): String? =
        context.resources.getIdentifier(name, "string", context.packageName).takeIf { it != 0 }?.let(context::getString)

    @JvmStatic
    fun mapToString(map: Map<String, String>): String {
        // Example: {a=1, b=2} gives "{a:1, b:2}", and an empty map gives "{}".
        var result = StringBuilder("{")
        for (key in map.keys) {
            result.append("$key:${map[key]}, ")
        }
        // drop the trailing ", " only when at least one entry was written
        if (result.length > 1) {
            result = result.delete(result.length - 2, result.length)
        }
        result = result.append("}")
        return result.toString()
    }

    @JvmStatic
    fun trimString(string: String) = string.trim()

    @JvmStatic
    fun formatTalkbackMessage(message: String, context: Context): String? {
        return if (!TextUtils.isEmpty(message)) {
            // Every hyphen is replaced, so "9-10" is read as 9, then the until string, then 10,
            // for spoken ranges.
            val until = context.getString(R.string.talkback_until)
            message.replace("-", until)
        } else {
            null
        }
    }

    @JvmStatic
    fun formatPrice(priceInCents: Int): String {
        // Zero and negative amounts give "0". Whole amounts drop decimals, so 1200 gives "12"
        // while 1250 gives "12.50", using the default locale's decimal separator.
        return if (priceInCents > 0) {
            if (priceInCents % 100 == 0) {
                (priceInCents / 100).toString()
            } else {
                decimalFormat.format(priceInCents.toDouble() / 100.0).toString()
            }
        } else "0"
    }

    /**
     * Member extension, so Kotlin callers reach it only within this object's scope; Java callers
     * use applyTextTo.
     */
    fun TextView.applyText(textToSet: String?) {
        setTextOrHide(textToSet, this)
    }

    /** Sets [textToSet] on [view], or hides the view when the text is empty. */
    @JvmStatic
    @JvmName("applyTextTo")
    fun applyText(view: TextView, textToSet: String?) {
        view.applyText(textToSet)
    }

    @JvmStatic
    fun getStringResource(context: Context, name: String): String? {
        // getIdentifier returns 0 for an unknown name, which maps to null; this gives the same
        // result as resolveStringResourceFromName.
        val resourceId = context.resources.getIdentifier(name, "string", context.packageName)
        return if (resourceId == 0) {
            null
        } else {
            context.getString(resourceId)
        }
    }

    @JvmStatic
    fun hideQueryValues(url: String?, valuesToHide: List<String>): String {
        // A blank URL or an empty list yields an empty string, not the URL.
        if (url.isNullOrBlank() || valuesToHide.isEmpty()) return ""
        val uri = Uri.parse(url)
        val queryParams = uri.queryParameterNames
        val builder = uri.buildUpon().clearQuery()
        // A name repeated in the query is appended once, with its first value. Example:
        // "?token=abc&id=5" with ["token"] becomes "?token=HIDDEN&id=5".
        queryParams.forEach { param ->
            val value = if (valuesToHide.contains(param)) "HIDDEN" else uri.getQueryParameter(param)
            builder.appendQueryParameter(param, value)
        }
        return builder.build().toString()
    }

    @JvmStatic
    fun setTextOrHide(textToSet: String?, textView: TextView) {
        if (textToSet.isNullOrEmpty()) {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.VISIBLE
            textView.text = textToSet
        }
    }

    /**
     * A null receiver gives false; both sides use Kotlin's locale-independent lowercase().
     */
    fun String?.containsIgnoreCase(contained: String): Boolean {
        return (this?.lowercase()?.contains(contained.lowercase())) == true
    }
}
