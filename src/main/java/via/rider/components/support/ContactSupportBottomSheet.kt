/*
 * Shows a list of contact-support options over the screen and hides it again. Inflating the layout
 * in the constructor fills the three view fields. Each show call builds a new adapter from the
 * given item and the stored listener, then makes the container visible.
 * setOnContactSupportOptionClick must be called before the first show, because the listener field
 * is lateinit.
 */
package via.rider.components.support

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView

import hinwech.neumunster.R

import via.rider.adapters.support.ContactSupportAdapter
import via.rider.adapters.support.SupportAdapter.SupportListener
import via.rider.components.CustomTextView
import via.rider.frontend.entity.support.account.ContactSupportItem

@StabilityInferred(parameters = 0)
class ContactSupportBottomSheet @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    private var containerView: View? = null
    private var optionsRecyclerView: RecyclerView? = null
    private var cancelButton: CustomTextView? = null
    /**
     * Read only in show; calling show before it is set throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onActionClickListener: SupportListener

    init {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // The layout is attached to this view first so that the findViewById lookups in bindViews
        // can find its children.
        inflate(context, R.layout.contact_support_bottom_sheet, this)
        bindViews()
    }

    private fun bindViews() {
        containerView = findViewById(R.id.rlBottomContactSupportSheetContainer)
        optionsRecyclerView = findViewById(R.id.rvBottomContactSupportSheet)
        cancelButton = findViewById(R.id.cancelButton)
    }

    /**
     * This is false both when the container is hidden and when the layout has no view with that
     * id.
     */
    val isSheetVisible: Boolean
        get() = containerView != null && containerView!!.visibility == VISIBLE

    fun hide() {
        if (isSheetVisible) containerView?.visibility = GONE
    }

    fun show(contactSupportItem: ContactSupportItem) {
        // A new adapter replaces the old one on each call, so the options always match the latest
        // item.
        optionsRecyclerView?.adapter = ContactSupportAdapter(context, contactSupportItem, onActionClickListener)
        containerView?.visibility = VISIBLE
    }

    fun setOnContactSupportOptionClick(onActionClickListener: SupportListener) {
        this.onActionClickListener = onActionClickListener
    }

    fun setOnHideClickListener(onClickListener: OnClickListener) {
        cancelButton?.setOnClickListener(onClickListener)
        // Tapping the container, not just the cancel button, runs the same listener.
        containerView?.setOnClickListener(onClickListener)
    }
}
