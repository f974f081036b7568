/*
 * Hosts a remote tickets view and bridges it to native dialogs, analytics, authentication data and
 * payments. The companion builds the launching intent, and onCreate reads its extras, creates the
 * view model, prepares views and the remote view, registers the payment-drawer launcher and
 * finally creates outputInterface, the channel through which results are pushed back.
 * GenericInputInterface receives calls from the remote side and answers either by return value or
 * later through outputInterface on the UI thread. A purchase runs from onPurchaseMake through a
 * confirmation sheet into the view model. In purchaseTickets, ConfirmPaymentUseCase obtains a
 * nonce and submitPurchase hands it to the view model, whose observers report the result back. An
 * intent carrying a token and a non-empty ticket map skips the payment step and is submitted
 * directly. Ids, the access source, isTicketActive and isInteractive are shared state that the
 * bridge methods read and update.
 */
package via.rider.activities.tickets

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.net.UrlQuerySanitizer
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import hinwech.neumunster.R
import java.text.NumberFormat
import javax.inject.Inject
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import via.rider.account.AccountRepository
import via.rider.account.data_manager.AccountManager
import via.rider.activities.tickets.flutterinterface.TicketingBridge
import via.rider.activities.tickets.flutterinterface.contract.FlutterRemoteTicketsHost
import via.rider.activities.tickets.flutterinterface.contract.FlutterRemoteTicketsParams
import via.rider.activities.tickets.flutterinterface.contract.InputInterface
import via.rider.activities.tickets.flutterinterface.contract.TicketsOutputInterface
import via.rider.activities.tickets.flutterinterface.model.TicketingAnalyticsEvent
import via.rider.activities.tickets.navigator.TicketsNavigator
import via.rider.analytics.AnalyticsLogger
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.logs.billing.WebPaymentEventAnalyticsEvent
import via.rider.analytics.logs.tickets.PurchaseTicketDialogClickAnalyticsEvent
import via.rider.analytics.logs.tickets.PurchaseTicketDialogImpressionAnalyticsEvent
import via.rider.analytics.logs.tickets.TicketAddResultEvent
import via.rider.components.CustomTextView
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.authentication.jwt.domain.JwtRepository
import via.rider.features.dialog.models.ErrorDialogModel
import via.rider.features.payment_methods.model.PaymentMethodsContainer
import via.rider.features.payments.activity.PaymentDrawerActivity
import via.rider.features.payments.errors.PaymentCancelFlowException
import via.rider.features.payments.providers.PaymentClientsContainer
import via.rider.features.payments.usecase.ConfirmPaymentUseCase
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.payment.NonceDetails
import via.rider.frontend.entity.payment.PaymentMethodDetails
import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.frontend.response.tickets.PurchaseTicketsResponse
import via.rider.frontend.response.tickets.PurchasedTicket
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ConnectivityUtils
import via.rider.infra.utils.ObjectUtils
import via.rider.interfaces.ActionListener
import via.rider.managers.BaseServerSettings
import via.rider.model.payments.NonceCreationException
import via.rider.model.payments.PaymentRequest
import via.rider.model.payments.TechnicalIssueException
import via.rider.util.DialogUtils

/**
 * Back-press handling, remote loading and parameter creation are routed through thin private
 * wrappers to handleBackPressed, loadRemoteTickets and createParams.
 */
abstract class RemoteTicketsActivity : InjectableTicketsActivity(), TicketingBridge, FlutterRemoteTicketsHost {
    /**
     * Assigned in initViews, so showProgressLayout must not run before onCreate has reached that
     * step, or the lateinit access throws.
     */
    private lateinit var progressLayout: View
    /**
     * Written only by parseIntent; stays null when the URL extra is absent or Uri.parse throws,
     * because the exception is caught there.
     */
    protected var url: Uri? = null
        private set
    private var toolbarTitleView: CustomTextView? = null
    /**
     * Cleared when the rider confirms a ticket removal and set back to true when the remote view
     * reports that loading has finished.
     */
    var isInteractive = true
    /**
     * Seeded from the intent, then updated by onNewIntent, by validation messages and by purchase
     * responses; the remote view learns it through setTicketActive.
     */
    var isTicketActive = false
    /**
     * Kept as the literal text "null" when no id is supplied, because parseIntent calls toString()
     * on a possibly null extra; analytics receive that text as is.
     */
    private var requestId: String = "null"
    private var proposalId: String = "null"
    /**
     * Sent to analytics as "null" when absent, but passed unchanged, possibly null, to the
     * purchase request.
     */
    private var proposalUuid: String? = null
    /**
     * Read from the show-remote-navigation-bar extra; when true, initViews hides the native
     * toolbar and its shade.
     */
    private var showToolbarShade = false
    /**
     * Resolved on first use only, when the default payment method is looked up.
     */
    private val accountDataManager by lazy { AccountManager.getInstance() }
    /**
     * Null until registerActivityResultLauncher runs in onCreate, so launching through the safe
     * call does nothing before then.
     */
    private var activityResultLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Reading this before parseIntent assigns it throws IllegalStateException; parseIntent sets it
     * whenever an intent is present, defaulting to true.
     */
    var scheduledForNow: Boolean by Delegates.notNull()

    /**
     * Channel for pushing data into the remote view; it is assigned near the end of onCreate,
     * after setupRemoteView has already run.
     */
    protected lateinit var outputInterface: TicketsOutputInterface

    @Inject
    lateinit var paymentClientsContainer: PaymentClientsContainer

    @Inject
    lateinit var confirmPaymentUseCase: ConfirmPaymentUseCase

    @Inject
    lateinit var ticketsNavigator: TicketsNavigator

    @Inject
    lateinit var isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase

    @Inject
    lateinit var jwtRepository: JwtRepository

    /**
     * Together with a non-empty tickets map, a non-empty token makes the activity submit a
     * purchase directly, with no nonce and without ConfirmPaymentUseCase.
     */
    private var token: String? = null
    /**
     * Maps each ticket key to a count, rebuilt from two parallel string lists in the intent by
     * parseTicketsExtras.
     */
    private var tickets: Map<String, Int>? = null

    companion object {
        val LOGGER: ViaLogger =
            ViaLogger.getLogger(RemoteTicketsActivity::class.java)

        /**
         * Adds the navigation bar parameters to the URL unless it already carries them.
         */
        private fun Uri.appendNavigationBarParams(shouldShowNavigationBar: Boolean, title: String): String {
            // The sanitizer parses the query of the full URL so that parameters already present
            // can be detected before anything is appended.
            val sanitizer = UrlQuerySanitizer()
            // Without this setting, UrlQuerySanitizer ignores parameters that have no registered
            // sanitizer, hasParameter would return false for both keys, and duplicates would be
            // appended.
            sanitizer.allowUnregisteredParamaters = true
            sanitizer.parseUrl(this.toString())
            return buildUpon().run {
                if (!sanitizer.hasParameter("showNavigationBar")) {
                    appendQueryParameter("showNavigationBar", shouldShowNavigationBar.toString())
                }
                if (!sanitizer.hasParameter("navigationBarTitle")) {
                    appendQueryParameter("navigationBarTitle", title)
                }
                build().toString()
            }
        }

        /**
         * Returns null for null data; otherwise the intent targets FlutterRemoteTicketsActivity
         * and carries every field of data as extras under the keys parseIntent and
         * parseTicketsExtras read back.
         */
        @JvmStatic
        fun createIntent(context: Context,
                         data: RemoteTicketsActivityIntentData?
                             ): Intent? {
            if (data == null) {
                return null
            }
            val uri = Uri.parse(data.url)
            val intent =
                Intent(context, FlutterRemoteTicketsActivity::class.java)
            // A missing title is stored as an empty string, so getActivityTitle later returns ""
            // rather than null.
            intent.putExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_ACTIVITY_TITLE", data.title ?: "")
            intent.putStringArrayListExtra("via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS", data.javaScriptAllowedDomains)
            intent.putExtra(
                "via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_ACTIVITY_URL_TO_LOAD",
                uri.appendNavigationBarParams(data.showRemoteNavigationBar, data.title ?: "")
            )
            intent.putExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_ACTIVITY_SOURCE", data.source)
            intent.putExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_ACTIVITY_REQUEST_ID", data.requestId)
            intent.putExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_ACTIVITY_PROPOSAL_ID", data.proposalId)
            intent.putExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_ACTIVITY_PROPOSAL_UUID", data.proposalUUID)
            intent.putExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_ACTIVITY_IS_ACTIVE", data.isActive)
            intent.putExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_ACTIVITY_SCHEDULED_FOR_NOW", data.scheduledForNow)
            intent.putExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_ACTIVITY_SHOW_REMOTE_NAVIGATION_BAR", data.showRemoteNavigationBar)
            // The payment container and the token are written only when present, so the receiver
            // sees a missing extra rather than a null one.
            if (data.paymentMethodsContainer != null) {
                intent.putExtra("via.rider.activities.MapActivity.EXTRA_PAYMENT_METHODS_FOR_BRAINTREE", data.paymentMethodsContainer)
            }
            if (data.token != null) {
                intent.putExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_TOKEN", data.token)
            }
            // An intent cannot hold the map directly, so it is split into parallel lists of keys
            // and stringified counts: {"a"=2, "b"=1} becomes ["a","b"] and ["2","1"]. The keys and
            // values views of one map iterate in the same order, which keeps the pairs aligned for
            // parseTicketsExtras.
            data.tickets?.let { tickets ->
                val keys = ArrayList<String>()
                for (key in tickets.keys) {
                    keys.add(key)
                }
                intent.putExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_MAP_KEYS", keys)
                val values = ArrayList<String>()
                for (value in tickets.values.map { it.toString() }) {
                    values.add(value)
                }
                intent.putExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_MAP_VALUES", values)
            }

            // The and/or here are non-short-circuit Boolean operators, and isActive == true treats
            // null as false. An active RIDER_TICKETS launch gets CLEAR_TOP|SINGLE_TOP, letting an
            // existing top instance receive onNewIntent under the standard launch mode. An
            // inactive RIDER_TICKETS or an ADD_TICKET launch gets CLEAR_TOP alone. Any other
            // stage, or null, adds no flags.
            val flags = if ((data.stage == RemoteTicketsStage.RIDER_TICKETS) and (data.isActive == true)) {
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            } else if ((data.stage == RemoteTicketsStage.RIDER_TICKETS) or (data.stage == RemoteTicketsStage.ADD_TICKET)) {
                Intent.FLAG_ACTIVITY_CLEAR_TOP
            } else {
                0
            }
            intent.addFlags(flags)

            return intent
        }
    }

    /**
     * Describes one launch of the tickets screen; the id fields default to the text "null" rather
     * than to null.
     */
    data class RemoteTicketsActivityIntentData(
        val title: String?,
        val url: String?,
        val javaScriptAllowedDomains: ArrayList<String>?,
        val source: AccessFromScreenEnum = AccessFromScreenEnum.NotAvailable,
        val paymentMethodsContainer: PaymentMethodsContainer? = null,
        val requestId: String? = "null",
        val proposalId: String? = "null",
        val proposalUUID: String? = null,
        val isActive: Boolean? = false,
        val stage: RemoteTicketsStage? = null,
        val showRemoteNavigationBar: Boolean = true,
        val scheduledForNow: Boolean? = null,
        val token: String? = null,
        val tickets: Map<String, Int>? = null
    ) {
        /**
         * Unlike the primary defaults, this passes null for requestId and proposalId. parseIntent
         * still ends up with "null" for both, because it calls toString() on the null extra.
         */
        constructor(
            title: String,
            url: String,
            javaScriptAllowedDomains: ArrayList<String>,
            source: AccessFromScreenEnum,
            paymentMethodsContainer: PaymentMethodsContainer?
        ) : this(
            title, url, javaScriptAllowedDomains, source, paymentMethodsContainer,
            null, null, null, false, null, true, null, null, null
        )

        /**
         * Lists every property, token and tickets included, in the same form as the generated data
         * class toString.
         */
        override fun toString(): String {
            return "RemoteTicketsActivityIntentData(title=$title, url=$url, javaScriptAllowedDomains=$javaScriptAllowedDomains, source=$source, paymentMethodsContainer=$paymentMethodsContainer, requestId=$requestId, proposalId=$proposalId, proposalUUID=$proposalUUID, isActive=$isActive, stage=$stage, showRemoteNavigationBar=$showRemoteNavigationBar, scheduledForNow=$scheduledForNow, token=$token, tickets=$tickets)"
        }
    }

    /**
     * Replaced from the intent's source extra; used in analytics events and passed on when the
     * scan screen opens.
     */
    private var accessFromScreen = AccessFromScreenEnum.NotAvailable
    /**
     * Obtained through ViewModelProvider, so the same instance survives configuration changes of
     * this activity.
     */
    internal lateinit var viewModel: TicketPurchaseViewModel

    override fun getNavigationIconRes(): Int = R.drawable.ic_back_arrow

    override fun getToolbarId(): Int = R.id.toolbar

    override fun getToolbarTitleKey(): String = "via.rider.repository.WEB_TICKETS_TOOLBAR_TITLE"

    /** The address of the tickets content, read from the launching intent. */
    protected val urlToLoad: Uri?
        get() = url

    /**
     * These wrappers give the steps in onCreate and onBackPressed their own names and forward to
     * the real implementations.
     */
    private fun isBackPressConsumed(): Boolean = handleBackPressed()

    private fun setupRemoteView() = loadRemoteTickets()

    private fun getFlutterRemoteTicketsParams(): FlutterRemoteTicketsParams = createParams()

    /**
     * When handleBackPressed reports that it consumed the press, the default back behaviour,
     * usually finishing, is skipped.
     */
    override fun onBackPressed() {
        if (isBackPressConsumed()) {
            return
        }
        super.onBackPressed()
    }

    /**
     * The order matters: parseIntent fills the fields that initViews, the view model and
     * createParams read. The launcher is registered during onCreate because the Activity Result
     * API throws if registration happens after the activity reaches STARTED.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parseIntent()
        initViewModel()
        initViews()
        setupRemoteView()
        registerActivityResultLauncher()
        outputInterface = createMethodContract(getFlutterRemoteTicketsParams())
        // For example, token "abc" with tickets {"x"=1} submits at once with a null nonce; an
        // empty token or an empty map submits nothing.
        val token = token ?: ""
        val tickets = tickets ?: mapOf()
        if(token.isNotEmpty() && tickets.isNotEmpty()) {
            submitPurchase(tickets,null, token)
        }

        // repeatOnLifecycle starts collecting each time the activity reaches STARTED and cancels
        // the collection when it drops below that state, so confirmations are handled only while
        // visible.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectTicketPurchaseConfirmFlow()
            }
        }
    }

    /**
     * Only the active flag and the ticket extras are read again here; titles, ids and the URL keep
     * the values from the first intent. Once a token is held, later intents replace neither it nor
     * the ticket map.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent?.let {
            isTicketActive =
                it.getBooleanExtra(
                    "via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_ACTIVITY_IS_ACTIVE",
                    isTicketActive
                )
            // outputInterface is set by now, because onNewIntent is delivered only to an instance
            // that has already run onCreate.
            outputInterface.setTicketActive(isTicketActive)
            if(token.isNullOrEmpty()) {
                parseTicketsExtras(it)
            }

            val token = token ?: ""
            val tickets = tickets ?: mapOf()
            if(token.isNotEmpty() && tickets.isNotEmpty()) {
                submitPurchase(tickets,null, token)
            }
        }
    }

    /**
     * The toolbar's up button goes through onBackPressed, so the remote view's back handling is
     * applied to it too.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The TicketingBridge implementation is chosen explicitly through the qualified super call.
     */
    override fun createMethodContract(params: FlutterRemoteTicketsParams): TicketsOutputInterface =
        super<TicketingBridge>.createMethodContract(params)

    /**
     * Inner class, so it reads and writes the activity's state directly; the
     * FlutterRemoteTicketsHost members it does not override are delegated to allower. UI work is
     * wrapped in runOnUiThread, which runs at once when already on the main thread and otherwise
     * posts to it.
     */
    open inner class GenericInputInterface(allower: FlutterRemoteTicketsHost) : InputInterface,
        ActionListener,
        FlutterRemoteTicketsHost by allower {

        // Computed once when the interface is created and prefixed to every log line it writes.
        val tag: String = this@RemoteTicketsActivity.getTag()

        override fun logDebug(data: String) {
            LOGGER.debug("$tag $data")
        }

        // Opens the add-ticket screen, passing the numeric value of the access source and the
        // host's payment methods container.
        override fun onScanTicket() {
            LOGGER.info("$tag onScanTicket ")
            startActivityWithAnimation(
                AddTicketActivity.createIntent(
                    this@RemoteTicketsActivity,
                    this@RemoteTicketsActivity.accessFromScreen.value,
                    paymentMethodsContainer
                ))
        }

        // The finish is ignored while isRemoteInteractionAllowed returns false.
        override fun onCancel() {
            LOGGER.info("$tag onCancel")
            if (isRemoteInteractionAllowed()) {
                runOnUiThread {
                    finish()
                }
            }
        }

        override fun onBackPress() {
            LOGGER.debug("$tag onBackPress")
            runOnUiThread {
                this@RemoteTicketsActivity.onBackPressed()
            }
        }

        // Answers asynchronously: nothing is returned, and the JSON is pushed through
        // setAppConfigurations. Each value is null when the configuration map is missing, giving
        // for example {"allow_rider_to_purchase_tickets":null,...}; "{}" is sent only if
        // serialization throws.
        override fun getAppConfigurations() {
            val configurations = mapOf(
                "allow_rider_to_purchase_tickets" to getLocalRiderConfigurationRepository().appConfigurationMap?.isPurchaseTicketsAllowed,
                "allow_rider_to_scan_tickets" to getLocalRiderConfigurationRepository().appConfigurationMap?.isScanTicketsAllowed,
                "view_qr_code" to getLocalRiderConfigurationRepository().appConfigurationMap?.viewQRCode
            )
            val mapper = ObjectMapper()
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            val data = try {
                // The map is serialized twice, once for the debug log and once for the value
                // actually sent.
                LOGGER.debug("$tag getAppConfigurations ${mapper.writeValueAsString(configurations)}")
                mapper.writeValueAsString(configurations)
            } catch (e: JsonProcessingException) {
                LOGGER.warning("$tag getAppConfigurations exception", e)
                "{}"
            }
            runOnUiThread {
                this@RemoteTicketsActivity.outputInterface.setAppConfigurations(data)
            }
        }

        override fun getAccountRepository(): AccountRepository {
            return accountRepository
        }

        // Replies through outputInterface rather than by return value, using whatever
        // isTicketActive currently holds.
        override fun getTicketActivated() {
            LOGGER.info("$tag getTicketActivated ")
            runOnUiThread {
                outputInterface.setTicketActive(isTicketActive)
            }
        }

        // Returns "{}" when remote interaction is not allowed, when the user is JWT-authenticated,
        // when no credentials are stored, or when serialization fails; otherwise it returns the
        // serialized credentials.
        override fun getWhosAsking(): String {
            LOGGER.debug("$tag getWhosAsking start")
            var result = "{}"
            if (isRemoteInteractionAllowed()) {
                var credentials: WhoAmI? = null
                if (!isUserJwtAuthenticatedUseCase()) {
                    credentials = getAccountRepository().getCredentials().orElse(null)
                }
                if (credentials != null) {
                    val mapper = ObjectMapper()
                    mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                    try {
                        result = mapper.writeValueAsString(credentials)
                        LOGGER.debug("$tag getWhosAsking")
                    } catch (e: JsonProcessingException) {
                        LOGGER.warning("$tag getWhosAsking exception", e)
                    }
                }
            }
            return result
        }

        private fun getJwtAuthenticationDetails(): String {
            // A missing access token serializes as {"rider_tokens":{"access_token":null}}; the
            // fallback is used only when serialization throws.
            val data = mapOf("rider_tokens" to mapOf("access_token" to jwtRepository.getAccessToken()))
            return serializeToJson(data, "getAuthenticationDetails", "{\"rider_tokens\":{}}")
        }

        // The credentials JSON is parsed back into a map so it can be nested as an object rather
        // than a string. "{}" becomes {"whos_asking":{}}.
        private fun getWhosAskingAuthenticationDetails(): String {
            val whosAsking = getWhosAsking()
            val mapper = ObjectMapper()
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            val data = try {
                mapper.readValue(whosAsking, Map::class.java)
            } catch (e: JsonProcessingException) {
                LOGGER.warning("$tag getAuthenticationDetails - failed to parse whos_asking JSON", e)
                emptyMap<String, Any>()
            }
            return serializeToJson(mapOf("whos_asking" to data), "getAuthenticationDetails", "{\"whos_asking\":{}}")
        }

        // Shared serializer for the bridge answers: it logs the method name on success and returns
        // the caller's fallback JSON when Jackson throws.
        private fun serializeToJson(data: Map<String, Any?>, methodName: String, fallback: String): String {
            val mapper = ObjectMapper()
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            return try {
                mapper.writeValueAsString(data).also {
                    LOGGER.debug("$tag $methodName")
                }
            } catch (e: JsonProcessingException) {
                LOGGER.warning("$tag $methodName exception", e)
                fallback
            }
        }

        /**
         * authenticationDetails JSON includes JWT when user is JWT-authenticated, WhosAsking otherwise
         *
         * @return String
         */
        override fun getAuthenticationDetails(): String {
            // Checked on every call, so a rider who becomes JWT-authenticated during the session
            // switches format on the next request.
            return if (isUserJwtAuthenticatedUseCase()) {
                getJwtAuthenticationDetails()
            } else {
                getWhosAskingAuthenticationDetails()
            }
        }

        /**
         * Gives information on the individual variable event. Sends analytics attributes
         *
         * @param analyticsAttributes String
         */
        override fun onEvent(analyticsAttributes: String) {
            // Empty attributes are ignored. The remote payload is copied into a mutable map, and
            // source, request_id, proposal_id and proposal_uuid are then written over any values
            // the remote side sent for those keys. The catch-all covers malformed JSON and a
            // missing event name.
            if (isRemoteInteractionAllowed()) {
                LOGGER.info("$tag onEvent called, analyticsAttr: $analyticsAttributes")
                analyticsAttributes.takeIf { it.isNotEmpty() }?.let {
                    try {
                        val gson = Gson()
                        val ticketingAnalyticsEvent =
                            gson.fromJson(it, TicketingAnalyticsEvent::class.java)
                        val eventName: String = ticketingAnalyticsEvent.eventName
                        val payloadMap: MutableMap<String, Any?> =
                            ticketingAnalyticsEvent.payload.toMutableMap()

                        payloadMap["source"] = accessFromScreen.value
                        payloadMap["request_id"] = requestId
                        payloadMap["proposal_id"] = proposalId
                        payloadMap["proposal_uuid"] = proposalUuid ?: "null"

                        analyticsTracker.track(
                            WebPaymentEventAnalyticsEvent(
                                eventName,
                                payloadMap
                            )
                        )
                    } catch (e: Exception) {
                        LOGGER.warning("onEvent exception", e)
                    }
                }
            }
        }

        /**
         * Gives information on the active/stop loading of the web page. Dynamically show/hide loader
         *
         * @param isLoading Boolean
         */
        override fun onLoading(isLoading: Boolean) {
            // isInteractive is restored even when interaction is currently disallowed, because the
            // disallowing state may be the very one this call ends.
            if (!isLoading) {
                isInteractive = true
            }
            if (isRemoteInteractionAllowed()) {
                LOGGER.info("$tag onLoading called, isLoading: $isLoading")
                showProgress(isLoading)
            }
        }

        /**
         * Gives information on errors; shows the received error message when requested.
         *
         * @param showPopUp Boolean
         * @param error String
         */
        override fun onError(showPopUp: Boolean, error: String) {
            // Errors are always logged when interaction is allowed, but a dialog appears only when
            // showPopUp is true.
            if (isRemoteInteractionAllowed()) {
                LOGGER.warning("$tag onError called, error: $error; showPopUp: $showPopUp")
                if (showPopUp) {
                    runOnUiThread { DialogUtils.showErrorMessage(this@RemoteTicketsActivity, error) }
                }
            }
        }

        /**
         * Allows Flutter to retrieve the riderId
         *
         * @return String
         */
        override fun getRiderId(): String {
            // The id is sent as a number, for example {"rider_id":42}, or as {"rider_id":null}
            // when there is no id.
            val riderId = getUserIdUseCase.invoke()
            val riderIdMap = mapOf("rider_id" to riderId?.toLong())
            return serializeToJson(riderIdMap, "getRiderId", "{\"rider_id\":null}")
        }
        /**
         * Gives information on the Remove Ticket
         *
         * @param title String
         * @param body String
         * @param removeButtonLabel String
         * @param cancelButtonLabel String
         * @param ticketId String
         */
        override fun onRemoveTicketMessage(
            title: String?,
            body: String?,
            removeButtonLabel: String?,
            cancelButtonLabel: String?,
            ticketId: String?
        ) {
            LOGGER.info("$tag onRemoveTicketMessage title: $title,body: $body,removeButtonLabel: $removeButtonLabel, cancelButtonLabel: $cancelButtonLabel, ticketId: $ticketId")
            // Null or empty ticket ids show nothing. Confirming sends removeTicket, shows progress
            // and sets isInteractive to false until onLoading(false) arrives; cancelling does
            // nothing.
            ticketId?.let {
                if (ticketId.isNotEmpty()) {
                    runOnUiThread {
                        DialogUtils.showTwoButtonsDialog(
                            this@RemoteTicketsActivity,
                            title,
                            body,
                            removeButtonLabel,
                            { _, _ ->
                                outputInterface.removeTicket(ticketId)
                                this@RemoteTicketsActivity.showProgress(true)
                                isInteractive = false
                            },
                            cancelButtonLabel,
                            { _, _ ->
                            },
                            true
                        )
                    }
                }
            }
        }

        // The remote view is told to activate only when the rider confirms; the dismiss action is
        // empty.
        override fun onConfirmActivated(ticketId: String, ticketDuration: String) {
            LOGGER.info("$tag onConfirmActivated called, with ticketId: $ticketId, ticketDuration: $ticketDuration")
            ticketsNavigator.showActivationConfirmation(
                this@RemoteTicketsActivity,
                ticketDuration,
                { outputInterface.confirmTicketActivation(ticketId) },
                {}
            )
        }

        // purchaseData is a JSON object of ticket id to count, parsed with a TypeToken so that
        // {"t1":2} becomes a Map<String, Int>. If parsing or any later step throws, no sheet is
        // shown.
        override fun onPurchaseMake(purchaseData: String, amount: Double, currency: String?) {
            LOGGER.info("$tag onPurchaseMake called, with purchaseData: ${purchaseData}amount: $amount, currency; USD")

            val typeToken = object : TypeToken<Map<String, Int>>() {}.type
            try {
                val purchaseDataMap: Map<String, Int> = Gson().fromJson(purchaseData, typeToken)
                LOGGER.info("JavascriptInterface onPurchaseMake called, with purchaseDataMap: $purchaseDataMap")

                AnalyticsLogger.log(
                    PurchaseTicketDialogImpressionAnalyticsEvent(
                        accessFromScreen,
                        requestId,
                        proposalId,
                        scheduledForNow
                    )
                )
                // Formatted with the default locale's number format and prefixed directly with the
                // currency text; for example 12.5 gives "12.5" in an English locale.
                val price = NumberFormat.getInstance().format(amount)
                // A new sheet waits for its own purchase, not the one completed before it.
                viewModel.resetPurchaseCompleteFlow()

                // Confirming forwards the parsed map and the unconverted amount; the back action
                // records a Back click for analytics.
                ticketsNavigator.showPurchaseConfirmation(
                    this@RemoteTicketsActivity,
                    "$currency$price",
                    { onPurchaseMakeConfirmed(this@RemoteTicketsActivity, purchaseDataMap, amount) },
                    {
                        this@RemoteTicketsActivity.trackPurchaseDialogClick(PurchaseTicketDialogClickAnalyticsEvent.Action.Back)
                    }
                )
            } catch (e: Exception) {
                LOGGER.warning("onEvent exception", e)
            }
        }

        // Connectivity is checked again at confirm time, because the sheet may have stayed open
        // while the network dropped. The amount is still in currency units here, and
        // purchaseTickets expects cents, which toCents converts.
        private fun onPurchaseMakeConfirmed(
            activity: RemoteTicketsActivity,
            purchaseDataMap: Map<String, Int>,
            amount: Double,
        ) {
            if (!ConnectivityUtils.isConnected(activity)) {
                DialogUtils.showNoConnectionDialog(activity, null)
                return
            }
            activity.viewModel.confirmTicketPurchase(
                purchaseDataMap,
                amount,
            )
        }

        /**
         * Gives information on the Ticket Validation Finished
         *
         * @param title String
         * @param body String
         * @param buttonLabel String
         * @param validationStatus String
         * @param isActivated Boolean
         */
        override fun onTicketValidationFinishedMessage(title: String?,
                                                       body: String?,
                                                       buttonLabel: String?,
                                                       validationStatus: String,
                                                       isActivated: Boolean) {
            // The caller gets RESULT_OK and isTicketActive is updated before the dialog appears;
            // validationStatus reaches the remote view only once the rider taps the button.
            LOGGER.info("$tag onTicketValidationFinishedMessage title: $title,body: $body,buttonLabel: $buttonLabel, validationStatus: $validationStatus")
            setResult(Activity.RESULT_OK, Intent())
            this@RemoteTicketsActivity.isTicketActive = isActivated
            runOnUiThread {
                DialogUtils.showSingleButtonDialog(this@RemoteTicketsActivity, title, body, buttonLabel){ _: DialogInterface, _: Int ->
                    outputInterface.sendValidationStatus(validationStatus)
                }
            }
        }

        /**
         * Provides a way for the WebView/Remote URL to set the Title of the page header bar
         *
         * @param title String
         */
        override fun onTitleChange(title: String) {
            // Has no effect when the native toolbar is hidden, because toolbarTitleView is then
            // null.
            LOGGER.info("$tag onTitleChange called, with title: $title")
            runOnUiThread { setToolbarTitle(title) }
        }

        // The drawer's result is handled by the launcher registered in onCreate; resolveOrNull
        // yields null instead of failing when the list cannot be read.
        override fun onPaymentMethodsClicked() {
            val i: Intent = PaymentDrawerActivity.createIntent(
                this@RemoteTicketsActivity,
                null,
                ObjectUtils.resolveOrNull { paymentMethodsContainer?.paymentMethodsList },
                AccessFromScreenEnum.Tickets
            )
            activityResultLauncher?.launch(i)
        }

        // When there is no default method, nothing is sent and the remote view receives no reply.
        override fun getDefaultPaymentMethod() {
            val paymentMethod = getDefaultPaymentMethodDetails()
            if (paymentMethod != null) {
                sendDefaultPaymentMethodDetails(paymentMethod)
            }
        }
    }

    /**
     * Only a RESULT_OK that carries the changed flag set to true re-sends the default payment
     * method; any other result is dropped.
     */
    private fun registerActivityResultLauncher() {
        activityResultLauncher =
            registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val isDefaultPaymentChanged: Boolean? =
                        result.data?.extras?.getBoolean("via.rider.activities.RemoteTicketsActivity.EXTRA_IS_DEFAULT_PAYMENT_CHANGED", false)

                    if (isDefaultPaymentChanged == true) {
                        getDefaultPaymentMethodDetails()?.let {
                            sendDefaultPaymentMethodDetails(it)
                        }
                    }
                }
            }
    }

    /**
     * Each field keeps its initial value when there is no intent. A missing request or proposal id
     * becomes the text "null" through toString() on the null string.
     */
    private fun parseIntent() {
        intent?.let {
            accessFromScreen = it.getSerializableExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_ACTIVITY_SOURCE") as AccessFromScreenEnum
            requestId = (it.getStringExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_ACTIVITY_REQUEST_ID") as String?).toString()
            proposalId = (it.getStringExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_ACTIVITY_PROPOSAL_ID") as String?).toString()
            proposalUuid = it.getStringExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_ACTIVITY_PROPOSAL_UUID")
            isTicketActive = it.getBooleanExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_ACTIVITY_IS_ACTIVE", isTicketActive)
            showToolbarShade = it.getBooleanExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_ACTIVITY_SHOW_REMOTE_NAVIGATION_BAR", showToolbarShade)

            // A launch without this extra counts as scheduled for now.
            scheduledForNow = it.getBooleanExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_ACTIVITY_SCHEDULED_FOR_NOW", true)

            try {
                url = Uri.parse(it.getStringExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_ACTIVITY_URL_TO_LOAD"))
            } catch (e: Exception) {
                LOGGER.warning("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_ACTIVITY_URL_TO_LOAD is malformed", e)
            }

            parseTicketsExtras(intent)
        }

    }

    /**
     * A missing token becomes "", not null. zip stops at the shorter list and toMap keeps the last
     * value for a repeated key, so keys [a,b,c] with values ["2","1"] give {a=2, b=1}.
     */
    private fun parseTicketsExtras(intent: Intent) {
        token = intent.getStringExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_TOKEN") ?: ""
        var ticketList = intent.getStringArrayListExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_MAP_KEYS")?.toList() ?:
                listOf()
        val valueList = intent.getStringArrayListExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_MAP_VALUES")?.toList()?.map{it.toInt()} ?: listOf()
        tickets =  ticketList.zip(valueList).toMap()
    }

    private fun getActivityTitle(): String? =
        intent.getStringExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_ACTIVITY_TITLE")

    /**
     * progressLayout is assigned before the server check so that it is set even on the path that
     * finishes. finish() does not stop onCreate, which still runs its remaining steps.
     */
    private fun initViews() {
        if (showToolbarShade) {
            findViewById<View>(getToolbarId()).visibility = View.GONE
            findViewById<View>(R.id.toolbar_shade).visibility = View.GONE
        } else {
            toolbarTitleView = findViewById(R.id.toolbar_title)
            setToolbarTitle(getActivityTitle())
        }
        progressLayout = findViewById(R.id.progress_layout)
        if (TextUtils.isEmpty(BaseServerSettings.getInstance(this).defaultServerBaseUrl)) {
            finish()
            return
        }
        // Progress stays visible until the remote view reports that loading has finished.
        showProgressLayout(true)
        LOGGER.debug("${getTag()} Loading URL: $url")
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this)[TicketPurchaseViewModel::class.java]
    }

    private fun setToolbarTitle(title: String?) {
        toolbarTitleView?.text = title
    }

    /**
     * Records a confirmation-sheet click with the same source, ids and scheduled flag as the
     * impression event.
     */
    internal fun trackPurchaseDialogClick(action: PurchaseTicketDialogClickAnalyticsEvent.Action) {
        AnalyticsLogger.log(
            PurchaseTicketDialogClickAnalyticsEvent(accessFromScreen, requestId, proposalId, action, scheduledForNow)
        )
    }

    /**
     * A failure gives {"success":false,"tickets":null}. A success with two tickets gives
     * {"success":true,"tickets":[{"activation_ts":...},{"activation_ts":...}]}, where an
     * unactivated ticket carries null.
     */
    private fun serializedPurchaseResult(purchaseResult: Boolean, ticketList: List<PurchasedTicket>? = null): String {
        val tickets = ticketList?.map { mapOf("activation_ts" to it.activationTimeStamp) }
        val result = mapOf("success" to purchaseResult, "tickets" to tickets)
        return try {
            val mapper = ObjectMapper()
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            mapper.writeValueAsString(result)
        } catch (e: JsonProcessingException) {
            LOGGER.warning("sendPurchaseResult error", e)
            "{}"
        }
    }

    /**
     * Show Payment error Dialog
     */
    private fun showPaymentError(errorMessage: String) {
        // The error is queued with the dialog manager under a fixed tag instead of being shown
        // immediately; its OK callback does nothing.
        dialogManager.enqueueDialog(
            ErrorDialogModel(
                dialogTag = "general_payment_error_dialog",
                errorMessage = errorMessage,
                errorButtonText = getString(R.string.ok),
                errorCallback = {},
            )
        )
    }

    /**
     * Safe to call from any thread, unlike showProgressLayout, which touches the view directly.
     */
    private fun showProgress(isShowProgress: Boolean) {
        LOGGER.info("showProgressOnUI: $isShowProgress")
        runOnUiThread {
            showProgressLayout(isShowProgress)
        }
    }

    /**
     * A fresh observer is created for each submission. It clears the in-progress state so that a
     * retry can start, tells the remote view the purchase failed, shows the API error and logs a
     * failed add.
     */
    private fun getErrorObserver(): Observer<Exception> = Observer { error ->
        LOGGER.warning("Failed to get response for purchase Tickets",
            error)
        viewModel.resetPurchaseInProgress()
        val result: String = serializedPurchaseResult(false)
        outputInterface.sendPurchaseResult(result)
        showApiError(error) { _, _ -> }
        AnalyticsLogger.log(TicketAddResultEvent(
            accessFromScreen.value,
            "purchased",
            status = "fail"))
    }

    /**
     * Touches the view directly, so callers must already be on the main thread.
     */
    protected fun showProgressLayout(isShowProgress: Boolean) {
        progressLayout.visibility = if (isShowProgress) View.VISIBLE else View.GONE
    }

    /**
     * On success the in-progress state is cleared, the sheet is marked complete, analytics get the
     * ticket count, a snackbar is shown and the result JSON is pushed to the remote view.
     */
    private fun getPurchaseResponseObserver(): Observer<PurchaseTicketsResponse> = Observer { response ->
        viewModel.resetPurchaseInProgress()
        // The confirmation sheet closes once the purchase is complete.
        viewModel.setPurchaseComplete()
        AnalyticsLogger.log(
            TicketAddResultEvent(
                accessFromScreen.value,
                "purchased",
                numberOfTickets = response.tickets?.size?.toString(),
                status = "success"
            ))
        // Only the first ticket decides: if it has an activation timestamp the ticket counts as
        // active and the plain approval message is shown; otherwise the message that asks for
        // activation is shown.
        isTicketActive = response.tickets?.firstOrNull()?.activationTimeStamp != null
        val message = if(isTicketActive) R.string.ticket_purchase_payment_approved
        else R.string.ticket_purchase_payment_approved_activation_needed
        UtilsSnack.make(findViewById<View>(android.R.id.content), message)
            .show()

        val result: String = serializedPurchaseResult(true, response.tickets)
        outputInterface.sendPurchaseResult(result)
    }

    /**
     * Initiate purchase process:
     * (1) check connectivity
     * (2) execute ConfirmPayment flow through [lifecycleScope]
     */
    internal fun purchaseTickets(
        purchaseDataMap: Map<String, Int>,
        amountInCents: Int,
    ) {
        // Without a connection the dialog is shown and nothing is charged or submitted.
        if   (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, null)
            return
        }
        // The coroutine is tied to the activity's lifecycle and is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch {
            try {
                // The currency is fixed to USD, and the map is copied into a HashMap with nullable
                // types to match the use case's signature.
                val confirmedPayment = confirmPaymentUseCase.execute(
                    this@RemoteTicketsActivity,
                    paymentClientsContainer,
                    PaymentRequest(
                        amountInCents,
                        "USD",
                        false,
                        false
                    ),
                    PaymentAction.PURCHASE_TICKET,
                    "",
                    HashMap<String?, Int?>(purchaseDataMap)
                )
                // Makes sure the purchase is submitted on the main thread, where the observers are
                // attached.
                withContext(Dispatchers.Main) {
                    submitPurchase(
                        purchaseDataMap, confirmedPayment, null
                    )
                }

            }
            catch (
                exception: PaymentCancelFlowException
            ) {
                // Catch blocks match in order, so the specific payment exceptions are handled
                // before the general one. A cancelled flow shows no dialog; only the in-progress
                // state is cleared.
                LOGGER.warning("ConfirmPaymentUseCase error: $exception")
                viewModel.resetPurchaseInProgress()
            }
            catch (
                exception: NonceCreationException
            ) {

                // A nonce failure that carries a cancel request code is treated as a cancellation
                // and shows no dialog.
                if (exception.cancelRequestCode == null) {

                    LOGGER.warning("ConfirmPaymentUseCase error: $exception")
                    showPaymentError(getString(R.string.gpay_regular_error))
                }

                viewModel.resetPurchaseInProgress()
            }
            catch (
                exception: TechnicalIssueException
            ) {

                // Technical issues show the generic server error rather than the payment error
                // text.
                LOGGER.warning("ConfirmPaymentUseCase error: $exception")

                showPaymentError(
                    getString(via.rider.infra.R.string.error_server)
                )

                viewModel.resetPurchaseInProgress()
            }
            catch (
                exception: Exception
            ) {
                // Every branch clears the in-progress state so that the rider can try again.
                LOGGER.warning("ConfirmPaymentUseCase error: $exception")

                showPaymentError(getString(R.string.gpay_regular_error))

                viewModel.resetPurchaseInProgress()

            }
        }
    }

    /**
     * Converts a ticket amount in currency units to cents, rounding to the nearest cent.
     */
    override fun toCents(amount: Double): Int = Math.round(amount * 100.0).toInt()

    /**
     * Called with a nonce from the payment flow or with a token from the intent, never both; a new
     * pair of observers, bound to this activity as lifecycle owner, is passed on each call.
     */
    internal fun submitPurchase(
        paymentRequest: Map<String, Int>,
        nonceDetails: NonceDetails?,
        token: String?
    ) {
        viewModel.purchaseTickets(
            getCredentials(),
            getCityId(),
            getClientDetails(),
            nonceDetails,
            token,
            paymentRequest,
            proposalUuid,
            this,
            getPurchaseResponseObserver(),
            getErrorObserver()
        )
    }

    /**
     * Serializes the details twice, once for the log and once to send, and falls back to "{}" on
     * failure; the push happens on the UI thread.
     */
    fun sendDefaultPaymentMethodDetails(paymentMethodDetails: PaymentMethodDetails) {
        val mapper = ObjectMapper()
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        val data = try {
            LOGGER.debug("${getTag()} getDefaultPaymentMethod ${mapper.writeValueAsString(paymentMethodDetails)}")
            mapper.writeValueAsString(paymentMethodDetails)
        } catch (e: JsonProcessingException) {
            LOGGER.warning("${getTag()} getDefaultPaymentMethod exception", e)
            "{}"
        }
        runOnUiThread {
            outputInterface.sendDefaultPaymentMethod(data)
        }
    }

    /**
     * Reads the currently cached account data and returns the first method flagged as default, or
     * null when there is no data or no default.
     */
    fun getDefaultPaymentMethodDetails(): PaymentMethodDetails? {
        val response = accountDataManager.getData().value
        return response?.riderAccount?.paymentMethodDetails?.firstOrNull { it.isDefault }
    }

}
