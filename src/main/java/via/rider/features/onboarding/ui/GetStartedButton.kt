/*
 * Hosts the onboarding "get started" call-to-action, a Compose button, inside a classic Android
 * view so it can be placed where plain views are used. The host assigns onGetStartedClicked. Each
 * tap invokes it when it is set and does nothing while it is null. The composition is disposed
 * when the view is detached from its window.
 */
package via.rider.features.onboarding.ui

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.DesignSystemComponents
import com.pelvevan.design_system.atom.CtaButtonDefaults
import com.pelvevan.design_system.atom.CtaButtonStyle
import com.pelvevan.design_system.atom.PlexCtaButton
import hinwech.neumunster.R

class GetStartedButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AbstractComposeView(context, attrs, defStyleAttr) {

    var onGetStartedClicked: (() -> Unit)? = null

    @Composable
    override fun Content() {
        // This runs during composition, so the strategy is set again whenever Content recomposes.
        setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnDetachedFromWindow
        )

        DesignSystemComponents {
            PlexCtaButton(
                text = stringResource(R.string.get_started),
                style = CtaButtonStyle(
                    56.dp,
                    RoundedCornerShape(16.dp),
                    {
                        // Removes the extra top and bottom font padding from the theme's CTA text
                        // style, so the label fits the fixed 56dp button height.
                        AppTheme.typography()
                            .ctaTextStyle().copy(platformStyle = PlatformTextStyle(includeFontPadding = false))
                    },
                ),
                enabled = true,
                colors = CtaButtonDefaults.colors(),
                onClick = {
                    onGetStartedClicked?.invoke()
                },
                contentPadding = PaddingValues(horizontal = 5.dp),
            )
        }
    }
}
