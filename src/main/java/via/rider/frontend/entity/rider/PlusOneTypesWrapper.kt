/*
 * Merges two optional lists, passenger types and item types, into one list built once at
 * construction. Equality, hashing and isEmpty look only at the two source lists, never at the
 * merged one.
 */
package via.rider.frontend.entity.rider

class PlusOneTypesWrapper(
    val plusOneTypesPassengers: List<PlusOneType>? = null,
    val plusOneTypesItems: List<PlusOneType>? = null
) {

    /**
     * Passengers come first, then items. For example, passengers [A, B] and items [C] give [A, B,
     * C]. Changes made later to this list do not affect equals, hashCode or isEmpty.
     */
    val allPlusOneTypes: MutableList<PlusOneType> = mergeTypes()

    private fun mergeTypes(): MutableList<PlusOneType> {
        val mergedTypes: MutableList<PlusOneType> = if (plusOneTypesPassengers.isNullOrEmpty()) {
            ArrayList()
        } else {
            // The copy keeps addAll below from writing into the caller's passenger list.
            ArrayList(plusOneTypesPassengers)
        }
        if (!plusOneTypesItems.isNullOrEmpty()) {
            mergedTypes.addAll(plusOneTypesItems)
        }

        return mergedTypes
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as PlusOneTypesWrapper

        if (plusOneTypesPassengers != other.plusOneTypesPassengers) return false
        if (plusOneTypesItems != other.plusOneTypesItems) return false

        return true
    }

    override fun hashCode(): Int {
        // A null list hashes to 0 here, so a wrapper with both lists null hashes to 31 * 0 + 0 =
        // 0.
        var result = plusOneTypesPassengers.hashCode()
        result = 31 * result + plusOneTypesItems.hashCode()
        return result
    }

    fun isEmpty() = plusOneTypesPassengers.isNullOrEmpty() && plusOneTypesItems.isNullOrEmpty()
}
