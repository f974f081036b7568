package via.rider.activities.tickets.flutterinterface

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import via.rider.activities.tickets.flutterinterface.contract.InputInterface

/**
 * Manages the communication channels between native Android and a Flutter engine.
 *
 * This object provides a bridge for two-way communication:
 * - **Input Channel:** Receives method calls from Flutter.
 * - **Output Channel:** Sends method calls to Flutter.
 */
object FlutterChannels {
    /**
     * Both channels are lateinit, so their getters throw UninitializedPropertyAccessException
     * until connect or the setters have run.
     */
    private lateinit var inputChannel: MethodChannel
    private lateinit var outputChannel: MethodChannel

    /**
     * Gets the method channel used to receive calls from Flutter.
     *
     * @return The [MethodChannel] for Flutter-to-native communication.
     */
    fun getInputChannel(): MethodChannel = inputChannel

    /**
     * Gets the method channel used to send calls to Flutter.
     *
     * @return The [MethodChannel] for native-to-Flutter communication.
     */
    fun getOutputChannel(): MethodChannel = outputChannel

    /**
     * Connects to a Flutter engine to enable method channel communication.
     *
     * This function sets up the necessary method channels and assigns an [InputInterface] to handle
     * incoming method calls from the Flutter side.
     *
     * @param flutterEngine The Flutter engine to connect to.
     * @param inputInterface The interface to handle incoming method calls from Flutter.
     */
    fun connect(flutterEngine: FlutterEngine, inputInterface: InputInterface) {
        // Each call builds fresh channels on the given engine and replaces those from any earlier
        // connect.
        setInputChannel(
            MethodChannel(
                flutterEngine.dartExecutor,
                "com.ridewithvia.rider/ticketing_to_native"
            )
        )
        // TicketingInputHandler is a single shared object. apply stores the interface on it and
        // returns that same instance, so a later connect redirects calls that earlier channels
        // would receive.
        getInputChannel().setMethodCallHandler(TicketingInputHandler.apply { setInputInterface(inputInterface) })
        // The output channel is set last, so a failure while setting up the input side leaves any
        // previous output channel in place.
        setOutputChannel(
            MethodChannel(
                flutterEngine.dartExecutor,
                "com.ridewithvia.rider/ticketing_to_flutter"
            )
        )
    }

    /**
     * Disconnects the bridge for a given [InputInterface].
     *
     * It clears the method call handler and the input interface reference, but only if the given
     * [InputInterface] is the one currently registered, so that a newer registration is not
     * cleared by an older one.
     *
     * @param inputInterface The input interface to disconnect.
     */
    fun disconnect(inputInterface: InputInterface): Unit {
        // Compared with equals, so an interface that is not the current one leaves the handler
        // untouched.
        if (TicketingInputHandler.inputInterface == inputInterface) {
            // Only the input side is detached. The output channel stays assigned and usable.
            getInputChannel().setMethodCallHandler(null)
            TicketingInputHandler.setInputInterface(null)
        }
    }

    /**
     * Sets the [MethodChannel] for receiving calls from Flutter.
     *
     * @param channel The [MethodChannel] to use for input.
     */
    fun setInputChannel(channel: MethodChannel): Unit {
        inputChannel = channel
    }

    /**
     * Sets the [MethodChannel] for sending calls to Flutter.
     *
     * @param channel The [MethodChannel] to use for output.
     */
    fun setOutputChannel(channel: MethodChannel): Unit {
        outputChannel = channel
    }
}
