package via.rider.interfaces

/** An action run when the user confirms. */
fun interface ActionCallback2 {
    fun invoke()
}
