package via.rider.features.passengers_and_luggage.ui

/**
 * A tap on a counter's plus or minus button; [operation] is added to the count.
 */
enum class CounterSelectionChange(val operation: Int) {
    Increment(1),
    Decrement(-1)
}
