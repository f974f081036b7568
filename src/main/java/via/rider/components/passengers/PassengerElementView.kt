package via.rider.components.passengers

import android.content.Context
import android.widget.LinearLayout
import via.rider.frontend.entity.rider.PlusOneType

/** One row of the extra passengers step: a plus-one type with add/remove buttons. */
abstract class PassengerElementView(context: Context) : LinearLayout(context) {
    abstract var addPassengersBtnEnabled: Boolean
    abstract var removePassengersBtnEnabled: Boolean
    abstract fun getPlusOneType(): PlusOneType
}
