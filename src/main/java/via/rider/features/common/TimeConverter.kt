package via.rider.features.common

/** Server timestamps are in seconds since the epoch. */
object TimeConverter {
    @JvmStatic
    fun toMillis(seconds: Number): Long = (seconds.toDouble() * 1000).toLong()
}
