package via.rider.util;

public class ViewIdUtil {

    public static String idPrefix = "via.rider:id/";

    public static String addPrefix(final String id) {
        return idPrefix + id;
    }

    /**
     * For example, "Ride now +1." becomes "via.rider:id/Ridenow1".
     */
    public static String buildViewId(final String locator) {
        return idPrefix + stripSpecialChars(locator);
    }

    /**
     * Removes spaces, plus signs and dots from the given text.
     *
     * @param string The text to filter.
     * @return The text without those characters.
     */
    public static String stripSpecialChars(final String string) {
        return string.replace(" ", "")
                .replace("+", "").replace(".", "");
    }

    public static void reset() {
    }

}
