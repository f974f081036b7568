/*
 * Shows the consent message with a trailing policy link and tracks whether the rider has reached
 * the end of the text. It binds the activity-scoped intro view model to its layout. Every scroll
 * change or layout pass re-checks whether the scroll view can move further down, and once it
 * cannot, the view model's scrolled-to-bottom flag is set. The accept and adjust-settings
 * callbacks are stored on that view model rather than in the view.
 */
package via.rider.features.consent_manager.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import hinwech.neumunster.R

import java.util.HashMap

import via.rider.databinding.ConsentManagerIntroViewBinding
import via.rider.features.consent_manager.viewmodel.ConsentManagerIntroViewModel

class ConsentManagerIntroView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding: ConsentManagerIntroViewBinding
    val viewModel: ConsentManagerIntroViewModel

    init {
        binding = ConsentManagerIntroViewBinding.inflate(
            LayoutInflater.from(context), this, true
        )
        viewModel =
            ViewModelProvider(context as FragmentActivity).get(ConsentManagerIntroViewModel::class.java)
        binding.setViewModel(viewModel)
        setupScrollBehavior()
    }

    private fun setupScrollBehavior() {
        val scrollView = binding.scrollViewConsentMessage
        scrollView.setOnScrollChangeListener(View.OnScrollChangeListener { _, _, _, _, _ ->
            checkScrolledToEnd()
        })
        // This listener is never removed, so the check runs on every layout pass, which also
        // covers text short enough to need no scrolling.
        scrollView.viewTreeObserver.addOnGlobalLayoutListener {
            checkScrolledToEnd()
        }
    }

    fun checkScrolledToEnd() {
        val scrollView = binding.scrollViewConsentMessage
        // canScrollVertically(1) is false both at the bottom and when the content fits; the flag
        // is only ever set to true here, never cleared.
        if (!scrollView.canScrollVertically(1)) {
            viewModel.setScrolledToBottom(true)
        }
    }

    fun setConsentText() {
        val buttonText = context.getString(R.string.consent_message_link)
        val descriptionText = context.getString(R.string.consent_message_with_html_support)

        val descriptionWithHtml = SpannableStringBuilder().apply {
            // Legacy HTML mode turns the string's markup into spans; the link text is appended as
            // plain text after one space.
            append(HtmlCompat.fromHtml(descriptionText, HtmlCompat.FROM_HTML_MODE_LEGACY))
            append(" ")
            append(buttonText)
        }

        val spannableString = SpannableString.valueOf(descriptionWithHtml)

        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // With no policy link in the view model, the tap does nothing.
                viewModel.dataTrackingPolicyLink?.let { link ->
                    (context as Activity).startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                }
            }

            // Not calling super drops ClickableSpan's default link color and underline, so the
            // link is drawn bold in the primary color without an underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(context as Activity, R.color.colorPrimary)
                ds.typeface = Typeface.DEFAULT_BOLD
            }
        }

        // The link text is the last part of the string, so the span starts where it was appended.
        val startIndex = spannableString.length - buttonText.length
        // For a 40-character parsed description and a 10-character link the total length is 51,
        // giving the span range 41 to 51.
        val endIndex = spannableString.length

        spannableString.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        binding.consentMessageText.apply {
            text = spannableString
            // LinkMovementMethod is needed for the span to receive taps; the transparent highlight
            // hides the press background.
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = Color.TRANSPARENT
        }
    }

    fun setAdjustSettingCallback(callback: () -> Unit) {
        viewModel.adjustSettingCallback = callback
    }

    fun setResultCallback(callback: (HashMap<String, String>) -> Unit) {
        viewModel.resultCallback = callback
    }
}
