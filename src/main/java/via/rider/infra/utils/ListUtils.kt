package via.rider.infra.utils

object ListUtils {
    @JvmStatic
    fun isEmpty(collection: Collection<*>?): Boolean = collection == null || collection.isEmpty()

    @JvmStatic
    fun safeSize(collection: Collection<*>?): Int = collection?.size ?: 0

    @JvmStatic
    fun safeEquals(first: List<*>?, second: List<*>?): Boolean = first == second

    /** True when [list] holds none of [values]; an empty or missing list contains nothing. */
    @JvmStatic
    fun <T> listDoesNotContainAny(list: List<T>?, values: Collection<T>?): Boolean =
        list.isNullOrEmpty() || values.isNullOrEmpty() || values.none { list.contains(it) }
}
