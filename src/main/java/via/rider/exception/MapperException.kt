package via.rider.exception

/** A server object could not be mapped to the app's model. */
class MapperException(message: String) : RuntimeException(message)
