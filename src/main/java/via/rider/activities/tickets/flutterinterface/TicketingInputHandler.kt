/*
 * Holds one InputInterface for the whole process and sends each incoming channel call to the
 * method of the same name. Until an interface is set, or after null is set, every call is answered
 * notImplemented, as is any unknown method name. A missing argument becomes null, an empty string,
 * false or 0.0, depending on the method. Only String results go back to the caller.
 */
package via.rider.activities.tickets.flutterinterface

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import via.rider.activities.tickets.flutterinterface.contract.InputInterface

/**
 * Handles the calls of the Flutter input channel: each method name is the [InputInterface] method
 * of the same name, and its arguments come as a list of strings.
 */
object TicketingInputHandler : MethodChannel.MethodCallHandler {
    var inputInterface: InputInterface? = null
        private set

    /**
     * This is the only way to change the interface from outside; passing null detaches it, so
     * later calls get notImplemented.
     */
    fun setInputInterface(inputInterface: InputInterface?) {
        this.inputInterface = inputInterface
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Returning here ends onMethodCall, so no branch runs while nothing is attached.
        val input = inputInterface ?: return result.notImplemented()
        // An index past the end gives null; for example, onError with only ["true"] gets showPopUp
        // true and error "".
        fun arg(i: Int): String? = call.argumentList().getOrNull(i)
        // Each branch's value is what the interface method returns; for example, onPurchaseMake
        // with ["d", "abc"] gets amount 0.0 and a null currency.
        val value: Any? = when (call.method) {
            "logDebug" -> input.logDebug(call.firstStringArgument())
            "onScanTicket" -> input.onScanTicket()
            "onCancel" -> input.onCancel()
            "onBackPress" -> input.onBackPress()
            "getAppConfigurations" -> input.getAppConfigurations()
            "getTicketActivated" -> input.getTicketActivated()
            "getWhosAsking" -> input.getWhosAsking()
            "getAuthenticationDetails" -> input.getAuthenticationDetails()
            "onEvent" -> input.onEvent(call.firstStringArgument())
            "onLoading" -> input.onLoading(call.firstStringArgument().toBoolean())
            "onError" -> input.onError(call.firstStringArgument().toBoolean(), arg(1) ?: "")
            "getRiderId" -> input.getRiderId()
            "onRemoveTicketMessage" -> input.onRemoveTicketMessage(arg(0), arg(1), arg(2), arg(3), arg(4))
            "onConfirmActivated" -> input.onConfirmActivated(call.firstStringArgument(), arg(1) ?: "")
            "onPurchaseMake" -> input.onPurchaseMake(call.firstStringArgument(), arg(1)?.toDoubleOrNull() ?: 0.0, arg(2))
            "onTicketValidationFinishedMessage" ->
                input.onTicketValidationFinishedMessage(arg(0), arg(1), arg(2), arg(3) ?: "", arg(4).toBoolean())
            "onTitleChange" -> input.onTitleChange(call.firstStringArgument())
            "onPaymentMethodsClicked" -> input.onPaymentMethodsClicked()
            "getDefaultPaymentMethod" -> input.getDefaultPaymentMethod()
            else -> return result.notImplemented()
        }
        // Only getWhosAsking, getAuthenticationDetails and getRiderId return a String; every other
        // branch returns Unit, so the remote side receives null.
        result.success(value as? String)
    }
}
