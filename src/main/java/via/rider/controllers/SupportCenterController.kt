/*
 * Connects the rider app to two support SDKs: Smooch for live chat and Zendesk for the help
 * center. For chat, it installs one SmoochConversationController as the message-modifier and
 * conversation delegate. That happens at construction if Smooch is already initialized and an
 * account key exists, or later on a ChatInitializedEvent, which arrives only between start() and
 * stop(). Events from that delegate trigger a single upload of rider enrichment data per
 * conversation, guarded by enrichmentSent. openSupportCenter initializes Zendesk with a normalized
 * URL and rider identity, then launches the help center and toggles support visibility through the
 * presenter callbacks.
 */
package via.rider.controllers

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LifecycleObserver
import com.zendesk.logger.Logger
import hinwech.neumunster.R
import io.reactivex.disposables.Disposable
import io.smooch.core.InitializationStatus
import io.smooch.core.Smooch
import io.smooch.core.SmoochCallback
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import via.rider.ViaRiderApplication
import via.rider.account.data_manager.AccountManager
import via.rider.activities.RiderActivity
import via.rider.controllers.chat.EnrichmentDataController
import via.rider.controllers.chat.SmoochConversationController
import via.rider.controllers.chat.SmoochConversationController.SmoochConversationEventType
import via.rider.eventbus.event.ChatInitializedEvent
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ActivityUtil
import via.rider.infra.utils.ObjectUtils
import via.rider.interfaces.SupportActionPresenterCallbacks
import via.rider.repository.SunshineChatRepository
import zendesk.configurations.Configuration
import zendesk.core.AnonymousIdentity
import zendesk.core.Zendesk
import zendesk.support.Support
import zendesk.support.guide.HelpCenterActivity
import zendesk.support.guide.HelpCenterConfiguration
import zendesk.support.guide.ViewArticleActivity
import zendesk.support.request.RequestActivity

class SupportCenterController(
    mActivity: RiderActivity,
    private val mSupportActionPresenterCallbacks: SupportActionPresenterCallbacks,
    private val sunshineChatRepository: SunshineChatRepository
) : EventBusController(), LifecycleObserver, SmoochConversationController.Listener {

    /**
     * Set once the Smooch delegates are installed, so the constructor path and the event path
     * never install a second delegate.
     */
    private var listenersInitialized = false
    /**
     * True from the moment an enrichment update is sent until a reset event or a failed response,
     * so each conversation gets at most one successful update.
     */
    private var enrichmentSent = false

    init {
        // Registers with the activity's lifecycle. If chat is not ready yet, the listeners wait
        // for ChatInitializedEvent instead.
        mActivity.lifecycle.addObserver(this)
        if (isSmoochInitialized() && hasSunshineChatKey()) {
            initSmoochListeners()
        }
    }

    private fun hasSunshineChatKey(): Boolean {
        // TextUtils.isEmpty treats null and "" alike, so a missing key blocks early listener
        // setup.
        return !TextUtils.isEmpty(sunshineChatRepository.sunshineChatAccountKey)
    }

    private fun isSmoochInitialized(): Boolean {
        val status = Smooch.getInitializationStatus()
        logger.info("Chat: Smooch.getInitializationStatus $status")
        // Comparing from the constant side means a null status yields false instead of throwing.
        return InitializationStatus.SUCCESS == status
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSmoochChatInitializedEvent(event: ChatInitializedEvent?) {
        logger.debug("Chat: Received SmoochChatInitializedEvent")
        // This path does not check the account key, unlike the constructor path.
        initSmoochListeners()
    }

    private fun initSmoochListeners() {
        if (!listenersInitialized) {
            logger.debug("Chat: Smooch started initListeners")
            val listener = SmoochConversationController(this)
            Smooch.setMessageModifierDelegate(listener)
            Smooch.setConversationDelegate(listener)
            listenersInitialized = true
            logger.debug("Chat: Successfully initListeners")
        }
    }

    override fun onConversationEvent(event: SmoochConversationEventType) {
        when (event) {
            SmoochConversationEventType.CHAT_MESSAGE_RESET,
            SmoochConversationEventType.CHAT_CONVERSATION_HIDDEN -> enrichmentSent = false
            // A reset or hidden conversation clears the flag, so the next displayed message sends
            // enrichment again. Displayed messages only send when the flag is clear.
            SmoochConversationEventType.CHAT_WILL_DISPLAY_MESSAGE -> enrichConversationData()
        }
    }

    private fun enrichConversationData() {
        if (enrichmentSent) {
            logger.info("Chat: Enrichment data already sent")
            return
        }
        // getConversationId throws if Smooch has no conversation. The emptiness check below then
        // stops enrichment for a null or empty id.
        val conversationId = ObjectUtils.resolveOrNull { getConversationId() }
        if (TextUtils.isEmpty(conversationId)) {
            logger.info("Chat: No conversation ID unable to enrich data")
            return
        }
        val hashMap: HashMap<String, Any> = EnrichmentDataController.buildEnrichmentData()
        // The flag is set before the asynchronous call, so messages displayed while it is pending
        // don't send duplicates.
        enrichmentSent = true
        Smooch.updateConversationById(
            conversationId!!,
            null,
            null,
            null,
            hashMap
        ) { response ->
            onEnrichmentResponse(
                response
            )
        }
    }

    private fun getConversationId(): String {
        val conversation = Smooch.getConversation()
        return conversation!!.id
    }

    private fun onEnrichmentResponse(response: SmoochCallback.Response<*>) {
        if (response.error != null) {
            logger.warning("Chat: Failed to enrich data:" + response.error)
            // Clearing the flag on error lets the next displayed message retry the update.
            enrichmentSent = false
        } else {
            logger.debug("Chat: Successfully enriched data")
        }
    }

    override fun usesEventBus(): Boolean = true

    /** Starts listening for chat events; the map screen calls it once its map is ready. */
    fun start() {
        registerEventBus()
    }

    /** Stops listening for chat events while the screen is stopped. */
    fun stop() {
        unregisterEventBus()
    }

    fun openSupportCenter(
        activity: RiderActivity,
        helpCenterUrl: String?,
        categoryId: Long?
    ): Disposable? {
        logger.debug("SupportCenter: Start zendesk activity")
        // With no URL, it returns before making support visible or touching Zendesk.
        if (TextUtils.isEmpty(helpCenterUrl)) {
            return null
        }
        // Support is shown now and hidden again 500 ms after the help center launches.
        mSupportActionPresenterCallbacks.setVisible(true)
        initZendesk(helpCenterUrl)
        val attachmentConfigs: Configuration = RequestActivity.builder()
            .config()
        launchHelpCenter(activity, categoryId, attachmentConfigs)
        return null
    }

    private fun launchHelpCenter(
        activity: RiderActivity,
        categoryId: Long?,
        attachmentConfigs: Configuration
    ) {
        val helpCenterConfiguration: HelpCenterConfiguration.Builder = HelpCenterActivity.builder()
            .withCategoriesCollapsed(false)
            .withContactUsButtonVisible(false)
            .withShowConversationsMenuButton(false)
        if (categoryId != null) {
            // Restricts the shown articles to the given category. With null, no category filter is
            // set.
            helpCenterConfiguration.withArticlesForCategoryIds(categoryId)
        }
        activity.startActivityWithAnimation(
            helpCenterConfiguration.intent(
                activity,
                attachmentConfigs,
                ViewArticleActivity.builder()
                    .withContactUsButtonVisible(false)
                    .config()
            )
        )
        // Hides the support UI half a second after the activity starts, on the main thread.
        scheduleSupportVisibility(false, 500)
        mSupportActionPresenterCallbacks.onHelpCenterLaunched()
    }

    fun scheduleSupportVisibility(show: Boolean, delay: Long) {
        // Runs the visibility change on the main thread after delay milliseconds.
        ActivityUtil.scheduleOnMainThread(Runnable { mSupportActionPresenterCallbacks.setVisible(show) }, delay)
    }

    private fun initZendesk(zendeskHelpCenterUrl: String?) {
        if (TextUtils.isEmpty(zendeskHelpCenterUrl)) {
            return
        }
        logger.debug("SupportCenter: init zendesk")
        // Turns off the Zendesk SDK's own logging before init.
        Logger.setLoggable(false)
        try {
            val useZendeskLiveKeys = true
            logger.debug("SupportCenter: useZendeskLiveKeys$useZendeskLiveKeys")
            val appContext: Context = ViaRiderApplication.getInstance()
            Zendesk.INSTANCE.init(
                appContext,
                normalizeHelpCenterUrl(zendeskHelpCenterUrl!!),
                appContext.getString(R.string.string_zendesk_app_id),
                appContext.getString(R.string.string_zendesk_oauth_client_id)
            )
            // Missing account, profile, name or email each fall back to an empty string in the
            // anonymous identity.
            val riderAccount = AccountManager.getInstance().getData().accountResponse?.riderAccount
            Zendesk.INSTANCE.setIdentity(
                AnonymousIdentity.Builder()
                    .withNameIdentifier(if (riderAccount != null) riderAccount.riderProfile?.name?.getFullName() ?: "" else "")
                    .withEmailIdentifier(if (riderAccount != null) riderAccount.riderProfile?.contact?.email ?: "" else "")
                    .build()
            )
            // Support is initialized only after Zendesk init and identity succeed. An
            // IllegalArgumentException from any of these is logged, and other exceptions
            // propagate.
            Support.INSTANCE.init(Zendesk.INSTANCE)
        } catch (illegalArgumentException: IllegalArgumentException) {
            logger.warning(
                "SupportCenter: Invalid zendesk URL: $zendeskHelpCenterUrl",
                illegalArgumentException
            )
        }
    }

    // Ensures a trailing slash and an https:// scheme.
    private fun normalizeHelpCenterUrl(url: String): String {
        var normalizedUrl = url
        if (!normalizedUrl.endsWith("/")) {
            normalizedUrl = "$normalizedUrl/"
        }
        if (normalizedUrl.startsWith("https://")) {
            return normalizedUrl
        }
        return "https://$normalizedUrl"
    }

    companion object {
        private val logger = ViaLogger.getLogger(SupportCenterController::class.java)
    }
}
