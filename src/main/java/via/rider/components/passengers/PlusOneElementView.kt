/*
 * Builds a passenger row in code for one plus-one type and keeps its count in that type object.
 * bind must run first: it stores the type and callback and shows the labels and count. Each button
 * click then changes the type's count and passes the same object to the callback.
 */
package via.rider.components.passengers

import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.TextView
import via.rider.frontend.entity.rider.PlusOneType
import via.rider.infra.interfaces.ActionCallback

/** Passenger row built in code: title and subtitle, then "-", the count and "+". */
class PlusOneElementView(context: Context) : PassengerElementView(context) {
    private lateinit var plusOneType: PlusOneType
    private var callback: ActionCallback<PlusOneType?>? = null
    private val labels = TextView(context)
    private val removeButton = Button(context).apply { text = "-" }
    private val countView = TextView(context).apply { gravity = Gravity.CENTER }
    private val addButton = Button(context).apply { text = "+" }

    /**
     * Enabling is capped by the type's maximum: with maxPassengersCount 3 and a count of 3,
     * setting true still disables the button, and no maximum means no cap.
     */
    override var addPassengersBtnEnabled: Boolean
        get() = addButton.isEnabled
        set(value) { addButton.isEnabled = value && count() < (plusOneType.maxPassengersCount ?: Int.MAX_VALUE) }

    override var removePassengersBtnEnabled: Boolean
        get() = removeButton.isEnabled
        set(value) { removeButton.isEnabled = value && count() > (plusOneType.minPassengersCount ?: 0) }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(labels, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(removeButton)
        addView(countView)
        addView(addButton)
        removeButton.setOnClickListener { changeCount(-1) }
        addButton.setOnClickListener { changeCount(1) }
    }

    fun bind(type: PlusOneType?, callback: ActionCallback<PlusOneType?>): PassengerElementView {
        plusOneType = type!!
        this.callback = callback
        labels.text = listOfNotNull(type.title, type.subtitle?.takeIf { it.isNotEmpty() }).joinToString("\n")
        countView.text = count().toString()
        return this
    }

    override fun getPlusOneType(): PlusOneType = plusOneType

    private fun count(): Int = plusOneType.currentPassengersCount ?: 0

    private fun changeCount(delta: Int) {
        // Writes the new count back into the shared type before the label and the callback read
        // it.
        plusOneType.currentPassengersCount = count() + delta
        countView.text = count().toString()
        callback?.call(plusOneType)
    }
}
