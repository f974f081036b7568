package via.rider.features.dialog

import android.content.Context
import android.util.AttributeSet

/** A full Compose dialog view; shown and dismissed like [BaseDialog2]. */
abstract class BaseDialog(context: Context, attrs: AttributeSet? = null) : BaseDialog2(context, attrs)
