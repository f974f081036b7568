/*
 * Rebuilds an Exception from a JSON tree. It reads a class name and message, loads that class
 * reflectively and calls one of its public constructors. A missing class name falls back to
 * java.lang.Exception, and any failure is rethrown as an IOException.
 */
package via.rider.statemachine.serialization.deserializer

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

class ExceptionDeserializer : BaseViaDeserializer<Exception>(Exception::class.java) {

    @Throws(IOException::class, JsonProcessingException::class)
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): Exception {

        val node = p.codec.readTree<JsonNode>(p)
        val className = readString(node, "EXCEPTION_CLASS_NAME", Exception::class.java.name)
        val message = readString(node, "EXCEPTION_MESSAGE", null)

        return try {
            // Passing false loads the class without running its static initializers yet.
            val c = Class.forName(className, false, ExceptionDeserializer::class.java.classLoader)
            if (!Exception::class.java.isAssignableFrom(c)) {
                throw IllegalArgumentException("Not an exception class: $className")
            }
            val constructors = c.constructors
            // Prefers a one-parameter constructor that takes the message as a String.
            var constructor = constructors.firstOrNull { it.parameterTypes.size == 1 && it.parameterTypes[0] == String::class.java }

            if (constructor == null) {
                // Falls back to the first public constructor; a class with none makes first()
                // throw, and the catch wraps that.
                constructor  = constructors.first()
            }

            // The message goes first, any further constructor parameters get empty strings
            val paramCount= constructor.parameterTypes.size
            // For example, a (String, String) constructor gets [message, ""], and a no-argument
            // one gets nothing.
            val args = if (paramCount == 0) mutableListOf<String?>() else mutableListOf<String?>(message)
            for (i in 1 until paramCount) {
                args.add("")
            }
            constructor.newInstance(*args.toTypedArray()) as Exception
        } catch (e: Exception) {
            // Only the caught exception's message and cause are kept, so e itself is not chained.
            throw IOException(e.message, e.cause)
        }
    }
}
