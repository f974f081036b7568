package via.rider.interfaces.controller

/** A screen that a map controller may report back to. */
interface ControllerListener
