package via.rider.frontend.network.manager

import via.rider.util.DiacriticStripper

class UserAgentBuilder(
    private val appName: String,
    private val okHttpVersion: String,
    private val androidOsVersion: String,
    private val deviceModel: String,
    private val buildTag: String
) {
    /**
     * Built once, on first read. Example result: "MyApp/tag OkHttp/X (Android Y; Pixel 7)".
     */
    val userAgent: String by lazy {
        // Only appName and deviceModel are sanitized; the build tag and version strings go in
        // unchanged.
        sanitizeForUserAgent(appName) + "/" +
                buildTag + " " +
                "OkHttp/" + okHttpVersion + " " +
                "(Android " + androidOsVersion + "; " + sanitizeForUserAgent(deviceModel) +")"
    }

    /**
     * Remove all non-ASCII characters from input string,
     * and replace them with proper ASCII string substitutions.
     */
    private fun sanitizeForUserAgent(input: CharSequence): String {
        // Diacritics are stripped first so accented letters keep their base letter instead of
        // being dropped by the regex.
        val withoutDiacritics: String = with(DiacriticStripper) { input.removeDiacritics() }
        // Final cleanup, in case any diacritics could not be removed,
        return withoutDiacritics.replace(Regex("[^a-zA-Z0-9-._ ]"), "");
    }
}
