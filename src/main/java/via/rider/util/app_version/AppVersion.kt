/*
 * Three-part version number that is compared field by field from major to minor, printed as dotted
 * text, and parsed from a dotted string.
 */
package via.rider.util.app_version

data class AppVersion(val major: Int, val middle: Int, val minor: Int) : Comparable<AppVersion> {
    override fun compareTo(other: AppVersion): Int = when {
        this.major != other.major -> this.major compareTo other.major
        this.middle != other.middle -> this.middle compareTo other.middle
        this.minor != other.minor -> this.minor compareTo other.minor
        else -> 0
    }

    override fun toString(): String = "$major.$middle.$minor"

    companion object AppVersionParser {
        fun parseOrNull(version: String?): AppVersion? = version?.runCatching {
            AppVersion.parse(this)
        }?.getOrNull()

        @Throws(NumberFormatException::class)
        fun parse(version: String): AppVersion {
            // Missing parts default to 0, so "2.5" gives 2.5.0. A non-numeric part throws, and
            // parseOrNull turns that into null.
            val parts = version.split(".")
            return AppVersion(
                major = parts.getOrNull(0)?.toInt() ?: 0,
                middle = parts.getOrNull(1)?.toInt() ?: 0,
                minor = parts.getOrNull(2)?.toInt() ?: 0,
            )
        }
    }
}
