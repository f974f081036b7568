/*
 * Shows the Free Rides sharing screen: on create it loads the share configuration, keeping a
 * progress view up until the response binds the title, subtitle, referral code button and native
 * share button. A failed load is requested once more through ShareConfigurationRetryCallback, and
 * a second failure hides the progress and shows a server error toast. The free-rides flag comes
 * from the launching intent built by newIntent, while the promo code is read from the share
 * configuration repository at each use. Tapping the code copies it to the clipboard; tapping share
 * tracks an analytics event and hands the native message to ExternalAppLauncher.
 */
package via.rider.features.share

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import hinwech.neumunster.R
import kotlin.jvm.JvmStatic
import via.rider.activities.ToolbarActivity
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.legacy.LegacyAnalyticsEvent
import via.rider.analytics.logs.account.ShareAppButtonAnalyticsEvent
import via.rider.components.CustomButton
import via.rider.components.CustomTextView
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint
import via.rider.frontend.entity.sharing.ReferralSharingOption
import via.rider.frontend.response.GetShareConfigurationsResponse
import via.rider.infra.logging.ViaLogger
import via.rider.interfaces.ShareCallback
import via.rider.managers.ApiErrorHandler
import via.rider.repository.ShareConfigurationRepository
import via.rider.util.ExternalAppLauncher

/**
 * [SpreadTheLoveActivity] is an activity responsible for displaying sharing details for Free
 * Rides campaign
 */
@StabilityInferred(parameters = 0)
class SpreadTheLoveActivity : ToolbarActivity() {

    /**
     * Both views stay null until initViews looks them up; setProgressVisible requires progressView
     * to be set, while applyWindowInsets skips the rootView padding while it is null.
     */
    private var rootView: View? = null
    private var progressView: View? = null
    override fun getLayoutRes() = R.layout.spread_the_love
    override fun getToolbarId() = R.id.toolbar

    override fun getToolbarTitleKey() = "via.rider.repository.SHARE_TOOLBAR_TITLE"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AnalyticsEntryPoint.get().analyticsTracker()
            .track(LegacyAnalyticsEvent("Opening the referral screen",))

        LOG.debug( "onCreate()")
        initViews()
    }

    private fun initViews() {
        rootView = findViewById(R.id.activityRootView)
        progressView = findViewById(R.id.progress_layout)
        // Loading starts only after both views are found, because setProgressVisible dereferences
        // progressView with !! as its first step.
        loadShareConfig()
    }

    private fun loadShareConfig() {
        // The progress view stays visible across the first request and, on failure, across the
        // retry; only a bound response or the retry's failure hides it.
        setProgressVisible(true)
        val handler = ApiErrorHandler()
        handler.fetchShareConfigurations(
            this,
            this.credentials,
            true,
            object : ShareCallback {
                override fun onSuccess(response: GetShareConfigurationsResponse) {

                    // The subtitle gets the response's general shareMessage, while the native
                    // share button gets the shareMessage of the response's Native sharing option.
                    bindScreenContent(
                        response.shareMessage,
                        getNativeShareMessage(response),
                        hasNativeOption(response),
                    )
                    setProgressVisible(false)
                }

                // A first failure is not shown to the rider: the configuration is requested again
                // through requestShareConfigurations with a fresh ApiErrorHandler, and
                // ShareConfigurationRetryCallback handles that outcome without requesting again,
                // so at most one retry happens.
                override fun onError(t: Throwable) {
                    val errorHandler = ApiErrorHandler()
                    val activity = this@SpreadTheLoveActivity

                    errorHandler.requestShareConfigurations(
                        activity,
                        activity.credentials,
                        true,
                        ShareConfigurationRetryCallback(activity = this@SpreadTheLoveActivity),
                    )
                }
            },
        )
    }

    /**
     * GONE rather than INVISIBLE, so the hidden progress layout takes no space.
     */
    private fun setProgressVisible(toShowProgressView: Boolean) {
        if (toShowProgressView) {
            progressView!!.visibility = View.VISIBLE
        } else {
            progressView!!.visibility = View.GONE
        }
    }

    private fun bindScreenContent(
        subTitleStr: String?,
        nativeShareString: String?,
        isNativeShareEnabled: Boolean,
    ) {
        // The title is always made visible here, while the subtitle, referral code and share
        // button each choose their own visibility from the response or the intent.
        showTitle()
        bindSubtitle(subTitleStr)
        bindReferralCode()
        bindNativeShareButton(nativeShareString, isNativeShareEnabled)
    }

    private fun showTitle() {
        val tvScreenTitle: CustomTextView = findViewById<CustomTextView>(R.id.tvScreenTitle)
        tvScreenTitle.visibility = View.VISIBLE
    }

    private fun bindSubtitle(subTitleStr: String?) {
        val tvScreenSubTitle: CustomTextView = findViewById<CustomTextView>(R.id.tvScreenSubTitle)

        // TextUtils.isEmpty treats null and an empty string alike, so either hides the subtitle
        // instead of showing an empty line.
        if (TextUtils.isEmpty(subTitleStr)) {
            tvScreenSubTitle.visibility = View.GONE
        } else {
            tvScreenSubTitle.text = subTitleStr
            tvScreenSubTitle.visibility = View.VISIBLE
        }
    }

    private fun bindReferralCode() {
        val tvReferralCode: CustomButton = findViewById<CustomButton>(R.id.tv_referral_code)
        // The flag comes from the intent extra, not the response; with free rides off the button
        // is INVISIBLE and keeps its space in the layout, unlike the GONE subtitle and share
        // button.
        if (isFreeRidesEnabled) {
            // The button text is built from two colored parts: the description in grey100, a
            // space, then the promo code in the primary color; for a code ABC the text reads the
            // description followed by " ABC", with only ABC in the primary color.
            val descText = SpannableString(this.getString(R.string.share_your_referral_code))

            descText.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        this,
                        R.color.color_grey100,
                    ),
                ),
                0,
                descText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )

            tvReferralCode.setText(descText)

            tvReferralCode.append(" ")

            // promoCode is read from the repository here and again on each tap in copyPromoCode,
            // so the copied value follows the repository's response at tap time.
            val promoText = SpannableString(promoCode)

            promoText.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        this,
                        R.color.colorPrimary,
                    ),
                ),
                0,
                promoText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )

            tvReferralCode.append(promoText)

            tvReferralCode.visibility = View.VISIBLE

            tvReferralCode.setOnClickListener { view ->
                copyPromoCode(
                    tvReferralCode,
                    this,
                    view,
                )
            }
        } else {
            tvReferralCode.visibility = View.INVISIBLE
        }
    }

    private fun bindNativeShareButton(nativeShareString: String?, isNativeShareEnabled: Boolean) {
        val shareButton = findViewById<View>(R.id.share_btn)
        // Both conditions come from the same first Native option, so a Native option whose message
        // is null or empty still hides the button.
        if ((!TextUtils.isEmpty(nativeShareString)) && isNativeShareEnabled) {
            // The listener captures nativeShareString as it was when the screen was bound.
            findViewById<View>(R.id.share_btn).setOnClickListener { view ->
                shareNative(
                    this,
                    nativeShareString,
                    view,
                )
            }
            shareButton.visibility = View.VISIBLE
        } else {
            shareButton.visibility = View.GONE
        }
    }

    private fun shareNative(
        activity: SpreadTheLoveActivity,
        nativeShareString: String?,
        view: View,
    ) {
        // The event records FreeRides or Share as the source screen, the fixed channel "native",
        // and the repository promo code, which may be an empty string.
        activity.analyticsTracker.track(ShareAppButtonAnalyticsEvent(
            accessFromScreen = activity.accessScreen,
            digitalChannel = activity.nativeShareChannel,
            promoCode = activity.promoCode,
        ))
        ExternalAppLauncher.shareText(activity, nativeShareString)
    }

    /**
     * The top inset pads the toolbar and the bottom inset pads the root view; if insets arrive
     * before initViews has found rootView, the bottom padding is skipped.
     */
    override fun applyWindowInsets(windowInsets: Insets) {
        toolbar.setPadding(0, windowInsets.top, 0, 0)
        rootView?.setPadding(0, 0, 0, windowInsets.bottom)
    }

    protected override fun getNavigationIconRes(): Int {
        return R.drawable.ic_back_arrow
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's navigation icon reports android.R.id.home and closes the screen; any other
        // item goes to the superclass.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Derived from the intent flag on each read: an intent built with freeRidesEnabled true
     * reports FreeRides, anything else, including an intent without the extra, reports Share.
     */
    private val accessScreen: AccessFromScreenEnum
        get() {
            if (isFreeRidesEnabled) {
                return AccessFromScreenEnum.FreeRides
            } else {
                return AccessFromScreenEnum.Share
            }
        }

    /**
     * Falls back to an empty string when the repository, its sharingResponse or the code is null,
     * so callers always receive a non-null String.
     */
    private val promoCode: String
        get() {
            val shareConfigurationRepository = shareConfigRepository

            return if (shareConfigurationRepository != null) {
                shareConfigurationRepository.sharingResponse?.promoCode ?: ""
            } else {
                ""
            }
        }

    /**
     * Returns the first option whose type equals "Native" exactly, case-sensitive; a null option
     * list or no match gives null. It runs twice per response, once for the message and once for
     * the presence check.
     */
    private fun findNativeOption(response: GetShareConfigurationsResponse): ReferralSharingOption? {
        val referralSharingOptions = response.referralSharingOptions ?: return null
        for (option in referralSharingOptions) {
            if (option.type.equals("Native")) {
                return option
            }
        }
        return null
    }

    private fun getNativeShareMessage(response: GetShareConfigurationsResponse): String? {
        val nativeButton = findNativeOption(response)
        return nativeButton?.shareMessage
    }

    private val nativeShareChannel: String
        get() = "native"

    /**
     * Read from the launching intent on each access; an intent without the extra counts as false.
     */
    private val isFreeRidesEnabled: Boolean
        get() {
            return intent.getBooleanExtra(SHARE_FREE_RIDES_KEY, false)
        }

    private fun hasNativeOption(response: GetShareConfigurationsResponse): Boolean {
        return findNativeOption(response) != null
    }

    /**
     * The second try at loading the share configuration: a success binds the screen as the first
     * try would, a failure hides the progress and tells the rider the content could not load.
     */
    private class ShareConfigurationRetryCallback(
        private val activity: SpreadTheLoveActivity,
    ) : ShareCallback {
        override fun onSuccess(response: GetShareConfigurationsResponse) {
            activity.bindScreenContent(
                response.shareMessage,
                activity.getNativeShareMessage(response),
                activity.hasNativeOption(response),
            )
            activity.setProgressVisible(false)
        }

        override fun onError(throwable: Throwable) {
            LOG.warning("Share configuration retry failed", throwable)
            activity.setProgressVisible(false)
            // No further retry is made, so the screen keeps its content views in their layout
            // state with the progress hidden.
            Toast.makeText(activity, R.string.error_server, Toast.LENGTH_SHORT).show()
        }
    }

    companion object Companion {

        private val LOG: ViaLogger = ViaLogger.getLogger(SpreadTheLoveActivity::class.java)

        /**
         * Intent extra names written by newIntent; SHARE_FREE_RIDES_KEY is also read back by
         * isFreeRidesEnabled.
         */
        private const val SHARE_REFERRAL_CODE_KEY: String = "PromoCodeExtra"
        private const val SHARE_FREE_RIDES_KEY: String = "FreeRidesEnabledExtra"

        /**
         * New [Intent] to start [SpreadTheLoveActivity].
         *
         * @param context          used by [Intent] constructor
         * @param promoCode        share promo code
         * @param freeRidesEnabled whether the free rides prize enabled
         */
        @JvmStatic
        fun newIntent(
            context: Context,
            promoCode: String?,
            freeRidesEnabled: Boolean,
        ): Intent {
            val intent = Intent(context, SpreadTheLoveActivity::class.java)
            // A null or empty code adds no extra, while the free-rides flag is always written, so
            // an intent from here never relies on the false default in isFreeRidesEnabled.
            if (!TextUtils.isEmpty(promoCode)) {
                intent.putExtra(SHARE_REFERRAL_CODE_KEY, promoCode)
            }

            intent.putExtra(SHARE_FREE_RIDES_KEY, freeRidesEnabled)
            return intent
        }

        private fun copyPromoCode(
            tvReferralCode: CustomButton,
            activity: SpreadTheLoveActivity,
            view: View,
        ) {
            // Copies the promo code alone, without the description. An empty code
            // copies nothing and shows no toast.
            val promoCode: String = activity.promoCode
            if (!TextUtils.isEmpty(promoCode)) {
                (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                    .setPrimaryClip(
                        ClipData.newPlainText(
                            "promo_code",
                            promoCode,
                        ),
                    )
                Toast.makeText(
                    activity,
                    activity.getString(R.string.copied_to_clipboard),
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
    }
}
