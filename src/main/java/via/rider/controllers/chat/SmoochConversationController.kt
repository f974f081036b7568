/*
 * Bridges two Smooch delegate interfaces to a single Listener. Each of the three overridden
 * callbacks logs a debug line and reports one SmoochConversationEventType. beforeDisplay hands
 * back the message it received. Events arrive only through whichever delegate roles this instance
 * is registered in.
 */
package via.rider.controllers.chat

import io.smooch.core.Conversation
import io.smooch.core.ConversationDelegate
import io.smooch.core.Message
import io.smooch.core.MessageModifierDelegate
import via.rider.infra.logging.ViaLogger

/**
 * Turns Smooch conversation callbacks into [SmoochConversationEventType]s for one listener.
 * Messages pass through unchanged.
 */
class SmoochConversationController(
    private val listener: Listener
) : MessageModifierDelegate, ConversationDelegate {

    enum class SmoochConversationEventType {
        CHAT_MESSAGE_RESET,
        CHAT_CONVERSATION_HIDDEN,
        CHAT_WILL_DISPLAY_MESSAGE,
    }

    interface Listener {
        fun onConversationEvent(event: SmoochConversationEventType)
    }

    /**
     * The listener is called synchronously before the message is returned, on whichever thread the
     * SDK uses, for every message about to be displayed.
     */
    override fun beforeDisplay(conversation: Conversation?, message: Message?): Message? {
        logger.debug("Chat: beforeDisplay")
        listener.onConversationEvent(SmoochConversationEventType.CHAT_WILL_DISPLAY_MESSAGE)
        return message
    }

    override fun onMessagesReset(conversation: Conversation?, messages: MutableList<Message>?) {
        logger.debug("Chat: onMessagesReset")
        listener.onConversationEvent(SmoochConversationEventType.CHAT_MESSAGE_RESET)
    }

    override fun onSmoochHidden() {
        logger.debug("Chat: onSmoochHidden")
        listener.onConversationEvent(SmoochConversationEventType.CHAT_CONVERSATION_HIDDEN)
    }

    private companion object {
        private val logger = ViaLogger.getLogger(SmoochConversationController::class.java)
    }
}
