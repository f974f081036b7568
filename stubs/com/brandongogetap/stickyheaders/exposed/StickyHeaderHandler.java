// Stand-in for StickyHeaders (com.brandongogetap:stickyheaders), which Maven Central doesn't serve:
// gives the layout manager the adapter's items, so it can tell which are headers.
package com.brandongogetap.stickyheaders.exposed;

import java.util.List;

public interface StickyHeaderHandler {
    List<?> getAdapterData();
}
