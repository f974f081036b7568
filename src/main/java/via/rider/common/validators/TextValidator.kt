package via.rider.common.validators

/** A required text field is valid once it holds more than whitespace. */
object TextValidator {
    @JvmStatic
    fun validate(text: String?): Boolean = !text.isNullOrBlank()
}
