package via.rider.activities.tickets.flutterinterface

import com.google.gson.Gson
import io.flutter.plugin.common.MethodCall

/**
 * Extensions for reading [MethodCall] arguments and serializing objects to JSON.
 */
public fun MethodCall.firstStringArgument(): String = argumentList()[0]
/**
 * The cast is unchecked because of type erasure. A non-list argument throws ClassCastException
 * here, while a non-string element fails only when it is read.
 */
public fun MethodCall.argumentList(): List<String> = arguments as List<String>
public fun Any.toJson2(): String = Gson().toJson(this)
