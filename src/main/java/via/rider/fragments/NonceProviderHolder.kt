package via.rider.fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import via.rider.features.payments.errors.GeneralPaymentException
import via.rider.features.payments.errors.PaymentCancelFlowException

/**
 * Runs a provider's payment action (the JSON the payment session returned, e.g. Adyen's redirect
 * for 3DS or PayPal) and gives back the nonce for the backend: the action's details as returned to
 * the app plus its paymentData, as JSON. Redirect actions open the provider's page in a web view
 * and end when the page returns to the app's return scheme; other action types need the
 * provider's native SDK and are refused.
 */
object NonceProviderHolder {
    /** The return address the app hands to the provider (see AdyenPaymentClient.createClientData). */
    const val RETURN_URL_PREFIX = "riderapp.example.adyen://"

    private const val TAG = "NonceProviderHolder"
    private var pending: CancellableContinuation<String>? = null

    suspend fun getNonce(activity: FragmentActivity, paymentPayload: String?): String {
        val action = JSONObject(paymentPayload ?: throw GeneralPaymentException("no payment action"))
        val type = action.optString("type")
        val url = action.optString("url")
        if (type != "redirect" || url.isEmpty()) {
            throw GeneralPaymentException("payment action of type '$type' is not supported")
        }
        val paymentData = action.optString("paymentData").takeIf { it.isNotEmpty() }
        return suspendCancellableCoroutine { continuation ->
            pending?.takeIf { it.isActive }?.resumeWithException(PaymentCancelFlowException())
            pending = continuation
            continuation.invokeOnCancellation { if (pending === continuation) pending = null }
            RedirectDialogFragment.newInstance(url, paymentData)
                .show(activity.supportFragmentManager, TAG)
        }
    }

    /** The nonce for a finished redirect: every query parameter of the return address, with the paymentData. */
    internal fun buildNonce(returnUri: Uri, paymentData: String?): String {
        val details = JSONObject()
        returnUri.queryParameterNames.forEach { name -> details.put(name, returnUri.getQueryParameter(name)) }
        return JSONObject().apply {
            put("details", details)
            paymentData?.let { put("paymentData", it) }
        }.toString()
    }

    internal fun complete(nonce: String) {
        pending?.takeIf { it.isActive }?.resume(nonce)
        pending = null
    }

    internal fun fail(error: Throwable) {
        pending?.takeIf { it.isActive }?.resumeWithException(error)
        pending = null
    }

    /** Shows the provider's page; reaching the return address completes, closing the dialog cancels. */
    class RedirectDialogFragment : DialogFragment() {
        private var finished = false

        @SuppressLint("SetJavaScriptEnabled")
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val url = requireArguments().getString(ARG_URL).orEmpty()
            val paymentData = requireArguments().getString(ARG_PAYMENT_DATA)
            val webView = WebView(requireContext()).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                        val target = request.url
                        if (!target.toString().startsWith(RETURN_URL_PREFIX)) return false
                        finished = true
                        complete(buildNonce(target, paymentData))
                        dismissAllowingStateLoss()
                        return true
                    }
                }
                loadUrl(url)
            }
            return Dialog(requireContext(), android.R.style.Theme_Material_Light_NoActionBar).apply {
                setContentView(webView)
            }
        }

        override fun onDestroy() {
            super.onDestroy()
            // Closed by the rider (back) or by the system before the page returned to the app.
            if (!finished && activity?.isChangingConfigurations != true) fail(PaymentCancelFlowException())
        }

        companion object {
            private const val ARG_URL = "url"
            private const val ARG_PAYMENT_DATA = "payment_data"

            fun newInstance(url: String, paymentData: String?) = RedirectDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_URL, url)
                    putString(ARG_PAYMENT_DATA, paymentData)
                }
            }
        }
    }
}
