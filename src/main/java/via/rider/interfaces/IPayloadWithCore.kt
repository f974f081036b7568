package via.rider.interfaces

/** A trip-state payload whose core payload is carried over to the next idle state. */
interface IPayloadWithCore : PayloadWithCore
