package via.rider.design_system.ui

/** Called when the country-code button of [PlexCountryCodePickerView] is tapped. */
fun interface OnCountryCodeClickListener {
    fun onClick()
}
