// Stand-in for StickyHeaders (com.brandongogetap:stickyheaders), which Maven Central doesn't serve:
// marks an adapter item as a header.
package com.brandongogetap.stickyheaders.exposed;

public interface StickyHeader {
}
