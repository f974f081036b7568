/*
 * Loads a typeface from an asset path once and reuses it from a shared map. Every overload ends in
 * the same cached lookup.
 */
package via.rider.util

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import androidx.annotation.StringRes
import via.rider.infra.logging.ViaLogger

/** Typefaces loaded from assets by path, each loaded once. */
object FontUtils {
    private val logger = ViaLogger.getLogger(FontUtils::class.java)
    /**
     * Guarded by synchronized, since lookups may come from several threads.
     */
    private val cache = HashMap<String, Typeface>()

    @JvmStatic
    fun getTypeface(context: Context, name: String): Typeface = synchronized(cache) {
        // A failed load stores Typeface.DEFAULT under the name, so a missing font is logged and
        // retried only once per name.
        cache.getOrPut(name) {
            try {
                Typeface.createFromAsset(context.assets, name)
            } catch (e: RuntimeException) {
                logger.warning("Typeface $name not found, using the default")
                Typeface.DEFAULT
            }
        }
    }

    /**
     * The string resource holds the asset path, which is then looked up in the same cache.
     */
    @JvmStatic
    fun getTypeface(context: Context, @StringRes nameRes: Int): Typeface = getTypeface(context, context.getString(nameRes))

    /**
     * Same as getTypeface with a resource id.
     */
    @JvmStatic
    fun getTypefaceByResource(context: Context, @StringRes nameRes: Int): Typeface = getTypeface(context, nameRes)

    @JvmStatic
    fun applyTypeface(context: Context, name: String, textView: TextView) {
        textView.typeface = getTypeface(context, name)
    }
}
