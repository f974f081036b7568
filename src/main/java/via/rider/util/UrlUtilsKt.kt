/*
 * Extension checks on strings: whether a URL's path ends in ".pdf", ignoring case, and whether it
 * starts with an HTTP or HTTPS scheme.
 */
@file:JvmName("UrlUtilsKt")

package via.rider.util

import android.text.TextUtils
import java.net.URL

fun String.isPdfUrl(): Boolean {
    return !TextUtils.isEmpty(this) && try {
        URL(this).path?.lowercase()?.endsWith(".pdf") ?: false
    } catch (e: Exception) {
        false
    }
}

fun String.isHttpUrl(): Boolean = startsWith("http://") || startsWith("https://")
