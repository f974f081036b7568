/*
 * Logs each method name at debug level, then passes the name and argument unchanged to the output
 * channel. No reply callback is given, so any answer from Flutter is dropped.
 */
package via.rider.activities.tickets.flutterinterface.contract

import io.flutter.plugin.common.MethodChannel
import via.rider.infra.logging.ViaLogger

/** Sends the calls over the Flutter output channel. */
class FlutterRemoteTicketsParamsImpl(
    private val outputChannel: MethodChannel,
    private val logger: ViaLogger
) : FlutterRemoteTicketsParams {
    override fun invokeMethod(method: String, argument: Any?) {
        logger.debug("Flutter tickets invoke $method")
        outputChannel.invokeMethod(method, argument)
    }
}
