package via.rider.common

/** The value of each result in order, null where it failed. */
fun <T> Iterable<Result<T>>.tryValues(): List<T?> = map { it.getOrNull() }

/** The values that are present, in order. */
fun <T : Any> Iterable<T?>.validValues(): List<T> = filterNotNull()
