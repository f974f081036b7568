/*
 * Shows a confirmation banner after a payment method has been added. PaymentMethodAddedToast lays
 * out a full-width column. The column holds a 48dp rounded row in the theme's success colour, with
 * a check icon and the localized success message, and then a transparent gap below it.
 * showPaymentMethodAddedToast hands that composable to CustomToaster.showCustomToast as the
 * toast's content.
 */
package via.rider.features.payments.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.pelvevan.design_system.AppTheme

import hinwech.neumunster.R

import via.rider.common.custom_toaster.CustomToaster

@Composable
fun PaymentMethodAddedToast(
    modifier: Modifier = Modifier
) {
    val spacing = AppTheme.spacing
    val colors = AppTheme.colors
    val typography = AppTheme.typography

    Column(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Padding comes before background in the modifier chain, so the rounded success background
        // is inset by spacing.small on each side and does not reach the row's edges.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .padding(horizontal = spacing.small, vertical = 0.dp)
                .background(colors.success, RoundedCornerShape(spacing.medium)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // These spacers set the horizontal layout: spacing.small before the icon and
            // spacing.medium between the icon and the text.
            Spacer(modifier = Modifier.size(spacing.small))
            // With contentDescription null, accessibility services skip the icon; only the text is
            // read.
            Icon(
                imageVector = Icons.Default.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = colors.onSuccess
            )
            Spacer(modifier = Modifier.size(spacing.medium))
            Text(
                text = stringResource(R.string.paymentMethodAddedSuccessfully),
                style = typography.body.copy(color = colors.onSuccessText)
            )
        }

        // Adds spacing.large of empty height under the banner inside the column; the transparent
        // background draws nothing.
        Spacer(
            modifier = Modifier
                .height(spacing.large)
                .background(Color.Transparent)
        )
    }
}

/**
 * A null toaster makes the safe call skip the toast, so nothing is shown and nothing is thrown.
 */
fun showPaymentMethodAddedToast(customToaster: CustomToaster?) {
    customToaster?.showCustomToast { PaymentMethodAddedToast() }
}
