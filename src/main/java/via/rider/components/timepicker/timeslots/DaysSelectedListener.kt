package via.rider.components.timepicker.timeslots

/** Told the week days the rider picked for a recurring ride. */
fun interface DaysSelectedListener {
    fun onDaysSelected(days: List<DayOfWeek>)
}

/** The day adapter's own listener, told the selected days after each tap. */
fun interface OnDaysSelectedListener {
    fun onDaysSelected(days: List<DayOfWeek>)
}
