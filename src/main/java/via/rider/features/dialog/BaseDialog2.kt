package via.rider.features.dialog

import android.content.Context
import android.util.AttributeSet
import androidx.compose.ui.platform.AbstractComposeView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/** A Compose dialog view, shown by [DialogManager] in a dialog fragment tagged with [dialogTag]. */
abstract class BaseDialog2(context: Context, attrs: AttributeSet? = null) : AbstractComposeView(context, attrs) {

    abstract val dialogTag: String

    open fun dismiss(activity: FragmentActivity) = onDismiss(activity)

    /** Dismisses the dialog fragment that shows this view. */
    open fun onDismiss(activity: FragmentActivity) {
        (activity.supportFragmentManager.findFragmentByTag(dialogTag) as? DialogFragment)?.dismiss()
    }
}
