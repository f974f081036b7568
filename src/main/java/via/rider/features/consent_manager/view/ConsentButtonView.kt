/*
 * Custom RelativeLayout that inflates the consent manager row layout into itself. Its bind method
 * sets the row's label, sends clicks on the inner layout to the caller's callback, and makes
 * accessibility services announce that inner layout with the button role string.
 */
package via.rider.features.consent_manager.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

import hinwech.neumunster.R

import via.rider.databinding.ConsentManagerViewBinding

class ConsentButtonView
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : RelativeLayout(context, attrs, defStyleAttr) {
        // Inflated with attachToParent true, so the layout's views become children of this view as
        // soon as it is constructed.
        val binding: ConsentManagerViewBinding = ConsentManagerViewBinding.inflate(LayoutInflater.from(context), this, true)

        fun bind(
            text: String,
            onPress: () -> Unit,
        ) {
            binding.itemSize.text = text
            // Each bind replaces the previous listener, so only the most recent onPress runs.
            binding.itemLayout.setOnClickListener { onPress() }
            // The delegate is replaced on every bind, so repeated binds leave one delegate rather
            // than stacking them.
            ViewCompat.setAccessibilityDelegate(
                binding.itemLayout,
                object : AccessibilityDelegateCompat() {
                    override fun onInitializeAccessibilityNodeInfo(
                        host: View,
                        info: AccessibilityNodeInfoCompat,
                    ) {
                        // Calling super first keeps the node info the view fills in by default;
                        // the role description is then added on top.
                        super.onInitializeAccessibilityNodeInfo(host, info)
                        info.roleDescription = resources.getString(R.string.talkback_role_button)
                    }
                },
            )
        }
    }
