/*
 * Hosts a Google Pay PayButton inside a FrameLayout, set up for card payments with fixed auth
 * methods and card networks, full width and 48dp tall. bind attaches the payment method and click
 * callback and sets the accessibility description and tag. setEnabled forwards to the inner
 * button, and setLayoutParams forces fixed margins. If building the PayButton throws, the failure
 * is logged and the container stays empty, so the button calls become no-ops.
 */
package via.rider.components.payment.addpaymentmethod

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.wallet.button.ButtonOptions
import com.google.android.gms.wallet.button.PayButton
import hinwech.neumunster.R
import org.json.JSONArray
import org.json.JSONObject
import via.rider.frontend.entity.payment.PaymentMethodInfo
import via.rider.infra.interfaces.ActionCallback
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.AccessibilityUtils

class GooglePayButtonView : FrameLayout {

    companion object {
        private val logger = ViaLogger.getLogger(GooglePayButtonView::class.java)

        private val allowedAuthMethods = listOf("PAN_ONLY", "CRYPTOGRAM_3DS")

        private val allowedCardNetworks = listOf("AMEX", "DISCOVER", "JCB", "MASTERCARD", "VISA")
    }

    private var payButton: PayButton? = null

    private var paymentMethodInfo: PaymentMethodInfo? = null
    private var clickCallback: ActionCallback<PaymentMethodInfo>? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        initPayButton()
    }

    private fun initPayButton() {
        try {
            val heightDp = 48f
            // Converts dp to pixels for the current density and truncates, e.g. 48dp at density
            // 2.625 gives 126px.
            val heightPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                heightDp,
                resources.displayMetrics
            ).toInt()

            payButton = PayButton(context).apply {
                initialize(buildButtonOptions())
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    heightPx
                )
            }.also { addView(it) }
        } catch (ex: Exception) {
            logger.warning("Failed to initialize Google Pay button", ex)
        }
    }

    private fun buildButtonOptions(): ButtonOptions {
        return ButtonOptions.newBuilder()
            .setButtonTheme(1)
            .setButtonType(8)
            .setCornerRadius(20)
            .setAllowedPaymentMethods(getAllowedPaymentMethodsJson())
            .build()
    }

    private fun getAllowedPaymentMethodsJson(): String {
        val parameters = JSONObject().apply {
            put("allowedAuthMethods", JSONArray(allowedAuthMethods))
            put("allowedCardNetworks", JSONArray(allowedCardNetworks))
        }

        val cardPaymentMethod = JSONObject().apply {
            put("type", "CARD")
            put("parameters", parameters)
        }

        // Produces a one-element array such as
        // [{"type":"CARD","parameters":{"allowedAuthMethods":[...],"allowedCardNetworks":[...]}}].
        return JSONArray().put(cardPaymentMethod).toString()
    }

    fun bind(paymentMethodInfo: PaymentMethodInfo, onClickListener: ActionCallback<PaymentMethodInfo>?) {
        this.paymentMethodInfo = paymentMethodInfo
        this.clickCallback = onClickListener

        // The callback is read from the field at click time, but the PaymentMethodInfo passed to
        // it is the one captured by this bind call.
        payButton?.setOnClickListener {
            clickCallback?.call(paymentMethodInfo)
        }

        // A null name falls back to the Google Pay label, which is then substituted into the
        // talkback format string.
        val paymentMethodName = paymentMethodInfo.name ?: context.getString(R.string.cc_google_pay)

        val contentDescription = context.getString(R.string.talkback_select_payment_method).format(paymentMethodName)

        this.contentDescription = contentDescription

        AccessibilityUtils.changeTalkBackViewClassNameToButton(this)
        // The tag is the payment method type's enum name, or null when the type is null.
        tag = paymentMethodInfo.paymentMethodType?.name
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        payButton?.isEnabled = enabled
    }

    /**
     * Any margins set by the caller are overwritten, while params without margins pass through
     * unchanged; e.g. at density 2.0 this gives 20px top and bottom and 16px left and right.
     */
    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        if (params is ViewGroup.MarginLayoutParams) {
            val verticalMarginDp = 10f
            val horizontalMarginDp = 8f

            val verticalMarginPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                verticalMarginDp,
                resources.displayMetrics
            ).toInt()

            val horizontalMarginPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                horizontalMarginDp,
                resources.displayMetrics
            ).toInt()

            params.apply {
                topMargin = verticalMarginPx
                bottomMargin = verticalMarginPx
                leftMargin = horizontalMarginPx
                rightMargin = horizontalMarginPx
            }
        }
        super.setLayoutParams(params)
    }
}
