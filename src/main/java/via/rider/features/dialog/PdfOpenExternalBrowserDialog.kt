/*
 * Asks the user whether to open a PDF link in an external browser, shown as a Compose bottom
 * sheet. The static show() gets the activity's dialog manager and gives it a new instance. That
 * instance's open callback launches the browser with the given URL, and its cancel callback does
 * nothing. When composed, Content() builds a DialogModel2 from the stored strings and callbacks
 * and draws it with BottomSheetDialog. The sheet's dismiss is routed back through
 * dismiss(activity).
 */
package via.rider.features.dialog

import android.content.Context
import android.util.AttributeSet

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.FragmentActivity

import hinwech.neumunster.R

import via.rider.features.dialog.models.DialogModel2
import via.rider.util.ExternalAppLauncher
import via.rider.util.findFragmentActivity

class PdfOpenExternalBrowserDialog private constructor(
    context: Context,
    attrs: AttributeSet?,
    private val title: String,
    private val message: String,
    private val primaryButtonText: String,
    private val secondaryButtonText: String,
    private val onOpenInBrowser: () -> Unit,
    private val onCancel: () -> Unit,
) : BaseDialog2(context, attrs) {

    /**
     * A fixed string, so every instance of this dialog carries the same tag.
     */
    override val dialogTag: String
        get() = "generic_webview_pdf_external_browser_dialog"

    @Composable
    override fun Content() {
        // The composition is released when this view is detached from its window, so it does not
        // outlive the closed dialog.
        setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnDetachedFromWindow,
        )

        // If no FragmentActivity can be found from the context, the composable returns here and
        // draws nothing.
        val activity = context.findFragmentActivity() ?: return

        // The tag matches the one showComposeDialogWithOptions in show() files the dialog under.
        val model = DialogModel2(
            dialogTag = dialogTag,
            title = title,
            message = message,
            primaryButtonText = primaryButtonText,
            secondaryButtonText = secondaryButtonText,
            primaryButtonClick = onOpenInBrowser,
            secondaryButtonClick = onCancel,
        )

        BottomSheetDialog(
            dialogModel = model,
            dismiss = { handleOpenInBrowser(activity) },
        )
    }

    /**
     * The sheet's close after either button, its close icon or a swipe. The browser has already
     * been opened by the open button's own click, so only the sheet is closed here.
     */
    private fun handleOpenInBrowser(activity: FragmentActivity) {
        dismiss(activity)
    }

    companion object {
        @JvmStatic
        fun show(
            activity: FragmentActivity,
            pdfUrl: String,
        ) {
            // The manager is looked up from the given activity on each call to show().
            val manager = DialogManagerProvider.dialogManagerFor(activity)

            // All texts are resolved from the activity's resources before the view is built. The
            // open callback captures pdfUrl and runs only on the primary button. Since onDismissed
            // is null, nothing extra runs after the sheet closes.
            manager.showComposeDialogWithOptions(
                activity = activity,
                composeView = PdfOpenExternalBrowserDialog(
                    context = activity,
                    attrs = null,
                    title = activity.getString(R.string.generic_webview_pdf_open_document_title),
                    message = activity.getString(R.string.generic_webview_pdf_open_document_message),
                    primaryButtonText = activity.getString(R.string.generic_webview_pdf_open),
                    secondaryButtonText = activity.getString(R.string.cancel),
                    onOpenInBrowser = {
                        ExternalAppLauncher.openInBrowser(
                            activity,
                            pdfUrl,
                        )
                    },
                    onCancel = {},
                ),
                onDismissed = null,
            )
        }
    }
}
