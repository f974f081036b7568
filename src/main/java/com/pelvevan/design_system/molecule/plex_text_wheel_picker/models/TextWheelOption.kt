package com.pelvevan.design_system.molecule.plex_text_wheel_picker.models

/** An entry of the text wheel picker: a stable id and the text shown. */
data class TextWheelOption(val id: String, val name: String)

/** Sample entries for previews of the picker. */
object PlexTextWheelFixtures {
    fun items() = listOf("08:00", "08:15", "08:30", "08:45", "09:00").mapIndexed { i, time -> TextWheelOption(i.toString(), time) }
}
