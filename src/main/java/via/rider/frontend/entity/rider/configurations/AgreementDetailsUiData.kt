/*
 * Pairs an agreement with mutable checkbox state for display: whether it is checked and its packed
 * color int, which is black by default.
 */
package via.rider.frontend.entity.rider.configurations

import android.graphics.Color
import androidx.annotation.ColorInt

data class AgreementDetailsUiData(
    val agreementDetails: AgreementDetails?,
    var isChecked: Boolean = false,
    @ColorInt var checkboxColor: Int = Color.BLACK
)
