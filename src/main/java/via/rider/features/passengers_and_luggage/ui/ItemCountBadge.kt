package via.rider.features.passengers_and_luggage.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.AppTheme

/**
 * Round badge with the item count. With [enableAnim] a new count fades in over the old one.
 */
@Composable
fun ItemCountBadge(
    count: Int,
    enableAnim: Boolean,
    modifier: Modifier = Modifier,
    backgroundColor: Color = AppTheme.colors.badgeBackground,
    contentColor: Color = AppTheme.colors.badgeContent
) {
    Box(
        modifier = modifier
            .padding(horizontal = 8.dp)
            .sizeIn(minWidth = 28.dp, minHeight = 28.dp)
            .background(backgroundColor, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        if (enableAnim) {
            AnimatedContent(targetState = count, transitionSpec = { fadeIn() togetherWith fadeOut() }, label = "itemCount") {
                Text(text = it.toString(), style = AppTheme.typography.countStyle, color = contentColor)
            }
        } else {
            Text(text = count.toString(), style = AppTheme.typography.countStyle, color = contentColor)
        }
    }
}
