/*
 * Counts active sub-services; a null collection counts as zero, so true needs two or more.
 */
package via.rider.frontend.entity.rider.services



object AccountSubServices {
    @JvmStatic
    fun hasMultipleActiveSubServices(activeSubServices: Collection<Any?>?): Boolean = (activeSubServices?.size ?: 0) > 1
}
