package via.rider.frontend.entity.rider.services



object AccountSubServices {
    @JvmStatic
    fun hasMultipleActiveSubServices(activeSubServices: Collection<*>?): Boolean = (activeSubServices?.size ?: 0) > 1
}
