package via.rider.features.proposal.model

/**
 * How a list of departure times is worded: countdowns are bare numbers, so a list with them gets
 * "in" before it and/or "min" after it.
 */
enum class TimeListMode {
    PLAIN,
    IN_PREFIX,
    MIN_SUFFIX,
    IN_MIN;

    companion object {
        /**
         * Countdowns only: "in 5, 10 min", or "Now, 5, 10 min" when the first is now. Countdowns
         * followed by clock times: "in 5, 14:30"; with "Now" first the list stays plain. No
         * countdowns: plain.
         */
        @JvmStatic
        fun compute(isFirstNow: Boolean, hasClock: Boolean, hasCountdown: Boolean): TimeListMode = when {
            !hasCountdown -> PLAIN
            !hasClock -> if (isFirstNow) MIN_SUFFIX else IN_MIN
            isFirstNow -> PLAIN
            else -> IN_PREFIX
        }
    }
}
