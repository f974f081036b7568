/*
 * Returns true when OkHttp's HttpUrl can parse the string as a URL.
 */
package via.rider.util;

import okhttp3.HttpUrl;

public class UrlUtil {
    public static boolean isValidUrl(String url) {
        HttpUrl urlObject = HttpUrl.parse(url);
        return urlObject != null;
    }
}
