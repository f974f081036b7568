/*
 * Pairs an id with the option text for one text wheel picker entry.
 */
package com.pelvevan.design_system.molecule.plex_text_wheel_picker.models

data class PlexTextWheelPickerUIModel(
    val id: String,
    val optionText: String
)
