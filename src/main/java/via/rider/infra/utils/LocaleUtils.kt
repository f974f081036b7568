package via.rider.infra.utils

import android.content.Context
import java.util.Locale

object LocaleUtils {
    /**
     * The first locale of the context's configuration, or the default locale without a context, as
     * the server reads it (e.g. "en_US").
     */
    @JvmStatic
    fun getLocale(context: Context?): String {
        val locales = context?.resources?.configuration?.locales
        return (if (locales != null && !locales.isEmpty) locales[0] else Locale.getDefault()).toString()
    }
}
