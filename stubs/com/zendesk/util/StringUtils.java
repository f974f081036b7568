// Stand-in for the Zendesk SDK utilities (com.zendesk:support-core), which Maven Central doesn't serve.
package com.zendesk.util;

public final class StringUtils {
    private StringUtils() {}

    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
