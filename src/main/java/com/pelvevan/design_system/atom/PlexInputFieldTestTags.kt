/*
 * Groups three string identifiers for text, label and placeholder, each defaulting to empty.
 */
package com.pelvevan.design_system.atom

data class PlexInputFieldTestTags(
    val textId: String = "",
    val labelId: String = "",
    val placeholderId: String = ""
)
