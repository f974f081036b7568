// The host's stand-in for the device's date patterns: Android's SimpleDateFormat reads the stand-alone letters
// 'c' (weekday) and 'L' (month) that ICU's best patterns carry; the JVM's does not, so on the host they become 'E' and 'M'.
package via.rider.start

import android.icu.text.DateTimePatternGenerator
import android.text.format.DateFormat
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

@Implements(DateFormat::class)
class DateFormatPatternsStandIn {
    companion object {
        @JvmStatic
        @Implementation
        fun getBestDateTimePattern(locale: Locale, skeleton: String): String {
            var quoted = false
            return DateTimePatternGenerator.getInstance(locale).getBestPattern(skeleton).map { c ->
                if (c == '\'') quoted = !quoted
                when {
                    quoted -> c
                    c == 'c' -> 'E'
                    c == 'L' -> 'M'
                    else -> c
                }
            }.joinToString("")
        }
    }
}
