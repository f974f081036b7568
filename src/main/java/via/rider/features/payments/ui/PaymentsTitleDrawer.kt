/*
 * Hosts Compose content for the top of a payment drawer: a surface with rounded top corners that
 * holds a centered title and a close icon. The view reaches its PaymentDrawerActivity through the
 * composition's context. The title comes from that activity's configuration repository when it
 * returns non-null text. Otherwise it falls back to a string resource. Tapping the icon asks the
 * same activity to collapse its bottom sheet. With any other context, the default title shows and
 * the tap does nothing.
 */
package via.rider.features.payments.ui

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.AppIcon
import com.pelvevan.design_system.surfaceStyle
import hinwech.neumunster.R
import via.rider.features.payments.activity.PaymentDrawerActivity

class PaymentsTitleDrawer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AbstractComposeView(context, attrs, defStyleAttr) {

    @Composable
    override fun Content() {
        // The safe cast yields null for any other context, and both the title and the close action
        // accept null.
        val activity = LocalContext.current as? PaymentDrawerActivity
        // This runs on every composition of Content. It sets the same strategy each time, so the
        // composition is disposed when the view is detached from its window.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
        Surface(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth()
                .surfaceStyle(),
            color = AppTheme.colors.surface,
            shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp),
            contentColor = Color.Unspecified,
        ) {
            renderTitle(activity)
        }
    }

    @Composable
    private fun renderTitle(activity: PaymentDrawerActivity?) {
        Box {
            Text(
                text = activity?.localRiderConfigurationRepository
                    ?.getToolbarTitle("via.rider.repository.BILLING_TOOLBAR_TITLE")
                    ?: stringResource(R.string.payment_methods_title),
                style = AppTheme.typography.title,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = AppTheme.dimensions.verticalPadding),
                textAlign = TextAlign.Center,
            )
            // Aligned to the end of the Box, so the icon sits over the end edge of the full-width
            // centered title.
            AppIcon(
                modifier = Modifier
                    .size(AppTheme.dimensions.iconSize)
                    .align(alignment = Alignment.CenterEnd)
                    .clickable { closeDrawer(activity) },
                tint = AppTheme.colors.icon,
                resId = R.drawable.ic_close,
            )
        }
    }

    private fun closeDrawer(activity: PaymentDrawerActivity?) {
        activity?.collapseBottomSheet()
    }
}
