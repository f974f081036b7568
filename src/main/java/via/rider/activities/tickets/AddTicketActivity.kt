/*
 * Lets a rider add an existing ticket by scanning a QR code or by switching to a web-based entry
 * flow. onCreate wires an observer to the view model's add-ticket live data and binds the views,
 * and each onResume asks for camera permission and shows either the scanner or the settings
 * prompt. A scanned code goes to the view model. The observer reacts to loading, success and error
 * by toggling the progress view, logging analytics, showing announcements or errors, and resetting
 * the scanner for the next scan. Remote flows open through a web verification request, and a
 * RESULT_OK for request code 27 closes this screen.
 */
package via.rider.activities.tickets

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.graphics.Insets
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import hinwech.neumunster.R
import via.rider.activities.AnalyticsLogger
import via.rider.activities.RiderActivity
import via.rider.activities.ToolbarActivity
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.enums.AccessFromScreenEnum.ScanTicket
import via.rider.analytics.enums.AccessFromScreenEnum.SideMenu
import via.rider.analytics.logs.tickets.MyTicketsClickAnalyticsEvent
import via.rider.analytics.logs.tickets.TicketAddResultEvent
import via.rider.analytics.logs.tickets.TicketAddScreenActionClick
import via.rider.analytics.logs.tickets.TicketAddScreenImpression
import via.rider.components.CustomButton
import via.rider.components.CustomTextView
import via.rider.components.QrBasicScanView
import via.rider.components.QrChangeSettingsView
import via.rider.components.QrCodeAnalyzer
import via.rider.features.authentication.domain.AuthenticationServiceProvider
import via.rider.features.payment_methods.model.PaymentMethodsContainer
import via.rider.frontend.entity.rider.tickets.ScanTicketDetails
import via.rider.frontend.request.WebVerificationDetailsRequest
import via.rider.frontend.response.WebVerificationResponse
import via.rider.frontend.response.tickets.AddExistingTicketResponse
import via.rider.infra.entity.announcement.AnnouncementButton
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.LocaleUtils
import via.rider.model.viewModel.tickets.TicketsViewModel
import via.rider.util.DialogUtils
import via.rider.util.ViaPermission
import via.rider.util.hasPermission

class AddTicketActivity : ToolbarActivity() {

    private var ticketsViewModel: TicketsViewModel? = null
    /**
     * Built by initObserver and attached in initViewModel; it stays null until initObserver runs.
     */
    private var ticketsObserver: Observer<Resource<AddExistingTicketResponse>>? = null
    /**
     * Read from the intent in onCreate and handed on unchanged to the remote tickets screen.
     */
    private var paymentMethods: PaymentMethodsContainer? = null

    companion object {
        private val LOGGER = ViaLogger.getLogger(AddTicketActivity::class.java)

        /**
         * The source tag stored here is read back for every analytics event and by
         * getAccessFromScreen, and the payment methods are read back in onCreate under the same
         * key.
         */
        @JvmStatic
        fun createIntent(
            activity: RiderActivity?,
            tag: String?,
            paymentMethods: PaymentMethodsContainer?
        ): Intent {
            return Intent(activity, AddTicketActivity::class.java).apply {
                putExtra("AddTicketSourceExtra", tag)
                putExtra("via.rider.activities.MapActivity.EXTRA_PAYMENT_METHODS_FOR_BRAINTREE", paymentMethods)
            }
        }
    }

    private var progressView: View? = null
    private var rootView: View? = null
    private var qrScanView: QrBasicScanView? = null
    private var qrChangeSettingsView: QrChangeSettingsView? = null

    override fun getLayoutRes() = R.layout.scan_ticket_activity
    override fun getToolbarId() = R.id.toolbar

    override fun getToolbarTitleKey() = "via.rider.repository.SCAN_TICKET_TOOLBAR_TITLE"

    override fun getNavigationIconRes() = R.drawable.ic_back_arrow

    /**
     * initObserver must run before initViewModel, which only subscribes when ticketsObserver is
     * non-null. hideScanner starts on the settings view until onResume's permission check picks a
     * view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LOGGER.debug("onCreate()")
        paymentMethods =
            intent.getSerializableExtra("via.rider.activities.MapActivity.EXTRA_PAYMENT_METHODS_FOR_BRAINTREE") as PaymentMethodsContainer?
        trackScreenImpression()
        initObserver()
        initViewModel()
        initViews()
        hideScanner()
    }

    override fun onResume() {
        // Asking on every resume means that returning from system settings with the camera now
        // granted switches straight to the scanner.
        requestCameraPermission()
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 27 is the request code startRemoteTickets uses; only a successful remote tickets flow
        // closes this screen, and any other result leaves the scanner open.
        if (requestCode == 27 && resultCode == RESULT_OK) {
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun showScanner() {
        qrScanView?.apply {
            // Clears any earlier detection so a new code can be read.
            reset()
            setCameraEnabled(true)
            visibility = View.VISIBLE
        }
        qrChangeSettingsView?.visibility = View.GONE
    }

    private fun hideScanner() {
        qrChangeSettingsView?.visibility = View.VISIBLE
        qrScanView?.setCameraEnabled(false)
        qrScanView?.visibility = View.GONE
    }

    private fun initViewModel() {
        // ViewModelProvider keeps the same view model across configuration changes, and observing
        // with this activity as owner stops delivery once it is destroyed.
        ticketsViewModel = ViewModelProvider(this).get(TicketsViewModel::class.java).apply {
            ticketsObserver?.let {
                getAddExistingTicketLiveData().observe(this@AddTicketActivity, it)
            }
        }
    }

    // Must be invoked before initViewModel
    private fun initObserver() {
        // Destructures the Resource into status, data and error; a null status is ignored
        // entirely.
        ticketsObserver = Observer { (status, data, error) ->
            status?.let {
                when (it) {
                    Status.LOADING -> setProgressVisible(true)
                    Status.SUCCESS -> {
                        data?.apply {
                            trackScanResult(this)
                            // An announcement is shown only when it exists with a non-empty body
                            // and title.
                            if (announcement != null && !announcement?.body.isNullOrEmpty() &&
                                !announcement?.title.isNullOrEmpty()
                            ) {
                                // A "validated" ticket gets a button that opens the rider's
                                // tickets. Here the progress view is left visible, and the button
                                // starts a request whose callbacks hide it.
                                if (this.validationStatus == "validated") {
                                    showAnnouncement(this, createPositiveClickListener(this))
                                } else {
                                    // For any other status, the button only resets the scanner.
                                    showAnnouncement(this, createDismissListener())
                                    setProgressVisible(false)
                                }
                            } else {
                                // Without a usable announcement, the scanner is reset at once so
                                // another code can be scanned.
                                setProgressVisible(false)
                                qrScanView?.reset()
                            }
                        }
                    }
                    // Hides progress, shows the API error with a dismiss listener that resets the
                    // scanner, logs a failed scan, and resets the scanner right away.
                    Status.ERROR ->  {
                        setProgressVisible(false)
                        showApiError(error, createDismissListener())
                        trackScanError()
                        qrScanView?.reset()
                    }
                }
            }
        }
    }

    private fun initViews() {
        // Manual entry opens the remote flow at the add-ticket stage as not active and turns off
        // the torch.
        findViewById<CustomTextView>(R.id.tvEnterManually).setOnClickListener {
            trackScreenAction("enter_details_manually")
            startRemoteTickets(RemoteTicketsStage.ADD_TICKET, false)
            qrScanView?.setTorchEnabled(false)
        }
        rootView = findViewById(R.id.activityRootView)
        progressView = findViewById(R.id.progress_layout)
        findViewById<CustomButton>(R.id.toolbar_button).importantForAccessibility =
            View.IMPORTANT_FOR_ACCESSIBILITY_NO
        setupQrViews()
    }

    /**
     * Asks the server for a verification page for the given stage, with progress shown until a
     * callback arrives. On success with a non-empty url, it starts RemoteTicketsActivity for
     * request 27, passing the title, url, allowed domains copied into an ArrayList, access screen
     * and payment methods. An empty or null url shows a server error alert instead.
     */
    private fun startRemoteTickets(stage: RemoteTicketsStage, isActive: Boolean) {
        setProgressVisible(true)
        val onErrorCallback = { error: APIError ->
            setProgressVisible(false)
            LOGGER.warning("on startRemoteTicketsActivity WebVerificationDetailsRequest.onError$error")
            showApiError(error, null)
            setProgressVisible(false)
            qrScanView?.reset()
        }

        val onSuccess = { webVerificationResponse: WebVerificationResponse? ->
            webVerificationResponse?.apply {
                if (!url.isNullOrEmpty()) {
                    val intent = RemoteTicketsActivity.createIntent(
                        this@AddTicketActivity,
                        RemoteTicketsActivity.RemoteTicketsActivityIntentData(
                            this.title,
                            this.url,
                            this.javaScriptAllowedDomains?.let { ArrayList(it) },
                            getAccessFromScreen(),
                            paymentMethods,
                            isActive = isActive,
                            stage = stage
                        )
                    )
                    startActivityForResultWithAnimation(intent, 27)
                } else {
                    DialogUtils.showAlert(this@AddTicketActivity, getString(via.rider.infra.R.string.error_server))
                }
                setProgressVisible(false)
            }
        }

        // The callbacks are wrapped in lambdas to match the request's constructor parameters; send
        // starts the call.
        WebVerificationDetailsRequest(
            getClientDetails(),
            getCredentials(),
            getCityId(),
            stage.stage,
            null,
            LocaleUtils.getLocale(this),
            null,
            { onErrorCallback(it) },
            { onSuccess(it) }
        ).send()
    }

    /**
     * Returns SideMenu when the source tag contains SideMenu's value anywhere in it. A missing tag
     * or any other tag gives ScanTicket.
     */
    private fun getAccessFromScreen(): AccessFromScreenEnum {
        return if (intent.getStringExtra("AddTicketSourceExtra")
                ?.contains(SideMenu.value) == true
        ) SideMenu else ScanTicket
    }

    private fun requestCameraPermission() {
        // The first callback runs when the camera is granted and the second when it is denied.
        permissionManager.requestPermissions(arrayOf(
            ViaPermission.Camera),
            { showScanner() },
            {
                LOGGER.debug("updateScanViews camera permission not granted")
                hideScanner()
            })
    }

    private fun createPositiveClickListener(data: AddExistingTicketResponse) =
        DialogInterface.OnClickListener { _, _ ->
            onTicketActivated(data)
        }

    /**
     * Missing ticket details or a missing activated flag count as not activated. Logs a tickets
     * click with the rider id, then opens the remote flow at the rider-tickets stage.
     */
    private fun onTicketActivated(data: AddExistingTicketResponse) {
        val activated = data.ticketsDetails?.activated ?: false
        LOGGER.debug("Status.SUCCESS activated: $activated")
        val accessToken = AuthenticationServiceProvider.get().getRiderId()
        AnalyticsLogger.logEvent(MyTicketsClickAnalyticsEvent(ScanTicket, accessToken))
        startRemoteTickets(RemoteTicketsStage.RIDER_TICKETS, activated)
    }

    private fun showAnnouncement(
        addExistingTicketResponse: AddExistingTicketResponse, listener: DialogInterface.OnClickListener
    ) {
        addExistingTicketResponse.announcement?.apply {
            // Only the first button's label is shown, and the passed listener handles its click.
            // Without buttons a default label is used.
            val button: AnnouncementButton? = this.buttons?.firstOrNull()
            DialogUtils.showTitledAlertWithListener(
                this@AddTicketActivity,
                title,
                body,
                button?.label ?: getString(android.R.string.ok),
                listener
            )
        }
    }

    /**
     * The top inset pads the toolbar and the bottom inset pads the root view, so content clears
     * the system bars.
     */
    override fun applyWindowInsets(windowInsets: Insets) {
        toolbar.setPadding(0, windowInsets.top, 0, 0)
        rootView?.setPadding(
            0,
            0,
            0,
            windowInsets.bottom
        )
    }

    /**
     * Both views must be found before their listeners can be set; initViews calls this after
     * finding the other views.
     */
    private fun setupQrViews() {
        qrScanView = findViewById(R.id.qrScanView)
        qrScanView?.qrScanResultListener = createQrScanResultListener()
        qrChangeSettingsView = findViewById(R.id.qrChangeSettingsView)
        qrChangeSettingsView?.qrChangeSettingsListener = createQrChangeSettingsListener()
    }

    private fun setProgressVisible(toShowProgressView: Boolean) {
        if (progressView != null) progressView!!.visibility =
            if (toShowProgressView) View.VISIBLE else View.GONE
    }

    /**
     * Empty codes are ignored. setDetectedFrame marks the hit. Results normally arrive through the
     * observer, but an exception thrown straight from addExistingTicket is caught here, and the
     * scanner is reset with a server error alert.
     */
    private fun createQrScanResultListener(): QrCodeAnalyzer.QrScanResultListener {
        return object : QrCodeAnalyzer.QrScanResultListener {
            override fun onQrScanned(qrCode: String) {
                if (qrCode.isNotEmpty()) {
                    qrScanView?.setDetectedFrame(true)
                    try {
                        ticketsViewModel?.addExistingTicket(
                            getCredentials(), getCityId(), getClientDetails(), buildQrTicketList(qrCode)
                        )
                    } catch (e: Exception) {
                        LOGGER.warning("onQrScanned addExistingTicket failed: $e")
                        setProgressVisible(false)
                        qrScanView?.reset()
                        DialogUtils.showAlert(this@AddTicketActivity, getString(via.rider.infra.R.string.error_server))
                    }
                }
            }
        }
    }

    private fun createQrChangeSettingsListener(): QrChangeSettingsView.Listener {
        return object : QrChangeSettingsView.Listener {
            override fun onChangeSettings() {
                trackScreenAction("change_permissions")
            }
        }
    }

    /**
     * Resets the scanner when the dialog button is pressed, so scanning resumes after an error or
     * a non-validated announcement.
     */
    private fun createDismissListener() = DialogInterface.OnClickListener { _, _ ->
        qrScanView?.reset()
    }

    private fun buildQrTicketList(qrCode: String): List<ScanTicketDetails> {
        // Sends the scanned code as a single entry tagged "qr_scan".
        return listOf(ScanTicketDetails("qr_scan", qrCode))
    }

    private fun trackScreenAction(action: String) {
        AnalyticsLogger.logEvent(
            TicketAddScreenActionClick(
                intent.getStringExtra("AddTicketSourceExtra"), action
            )
        )
    }

    /**
     * Logs the source tag, method "scan", validation status, an activated "Yes"/"No" and the
     * ticket id.
     */
    private fun trackScanResult(addExistingTicketResponse: AddExistingTicketResponse) {
        AnalyticsLogger.logEvent(
            TicketAddResultEvent(
                intent.getStringExtra("AddTicketSourceExtra"),
                "scan",
                addExistingTicketResponse.validationStatus,
                getActivatedValue(addExistingTicketResponse),
                getTicketId(addExistingTicketResponse)
            )
        )
    }

    /**
     * Gives the literal "null" when there are no ticket details; otherwise the id, which may
     * itself be null.
     */
    private fun getTicketId(addExistingTicketResponse: AddExistingTicketResponse) =
        if (addExistingTicketResponse.ticketsDetails == null) "null" else addExistingTicketResponse.ticketsDetails?.id


    /**
     * Only an explicit true gives "Yes"; a null flag, false or missing details give "No".
     */
    private fun getActivatedValue(addExistingTicketResponse: AddExistingTicketResponse): String {
        return if (addExistingTicketResponse.ticketsDetails?.activated == null) {
            "No"
        } else if (addExistingTicketResponse.ticketsDetails?.activated == true) {
            "Yes"
        } else {
            "No"
        }
    }

    /**
     * Uses the same event as a successful scan, with placeholder values "null", "No" and "null",
     * so errors and results share one event type.
     */
    private fun trackScanError() {
        AnalyticsLogger.logEvent(
            TicketAddResultEvent(
                intent.getStringExtra("AddTicketSourceExtra"),
                "scan",
                "null",
                "No",
                "null"
            )
        )
    }

    /**
     * Records whether the camera was already granted when the screen opened, before onResume asks
     * for it.
     */
    private fun trackScreenImpression() {
        AnalyticsLogger.logEvent(
            TicketAddScreenImpression(
                intent.getStringExtra("AddTicketSourceExtra"),
                if (hasPermission(
                        ViaPermission.Camera
                    )
                ) "Yes" else "No"
            )
        )
    }
}
