/*
 * Renders each concession setting as a RecyclerView row with a name, an optional description, an
 * icon and a switch, plus an optional container of dynamic input fields followed by a button row.
 * Switch clicks and button clicks report changes to the owner through onUpdateConcession, which
 * receives the concession id, whether it is on, and any entered values. All holders share
 * adapter-level state: the expanded row position, the editing flag, the last applied field values
 * and the id they belong to. Entering or leaving edit mode only changes that shared state and asks
 * the adapter to rebind rows, so bind() rebuilds each row from the settings and the shared state.
 */
package via.rider.adapters.concessions

import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import hinwech.neumunster.R
import via.rider.ViaRiderApplication
import via.rider.analytics.logs.concessions.ConcessionToggleChangeAnalyticsEvent
import via.rider.analytics.logs.concessions.ConcessionToggleInputFieldApplyClick
import via.rider.analytics.logs.concessions.ConcessionToggleInputFieldEditClick
import via.rider.components.CustomEditText
import via.rider.components.CustomTextView
import via.rider.components.TextWatcherAdapter
import via.rider.components.concessions.ConcessionDynamicFieldButton
import via.rider.components.concessions.ConcessionDynamicFieldView
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint
import via.rider.frontend.entity.rider.concessions.ConcessionDynamicField
import via.rider.frontend.entity.rider.concessions.ConcessionsSettings
import via.rider.infra.interfaces.ActionCallback
import via.rider.infra.utils.KeyboardUtils
import via.rider.util.concessions.ConcessionUtils

/**
 * Each call to onUpdateConcession passes the concession id parsed with toInt(), so an id string
 * that is not numeric throws NumberFormatException at the call site.
 */
@StabilityInferred(parameters = 0)
class ConcessionsAdapter(
    val onUpdateConcession: (
        concessionTypeId: Int,
        isEnabled: Boolean,
        valueList: ArrayList<MutableMap<String, String>>?,
        dynamicFields: List<ConcessionDynamicField>
    ) -> Void?
) : RecyclerView.Adapter<ConcessionsAdapter.ConcessionViewHolder>() {

    /**
     * Replaced as a whole by updateConcessions and never changed in place.
     */
    private var concessionList: List<ConcessionsSettings> = ArrayList()

    /**
     * Holds NO_POSITION - 1, which is -2, when no row is in edit mode. Otherwise it holds the
     * layout position of the single row being edited, so at most one row is expanded at a time.
     */
    var expandedPosition = RecyclerView.NO_POSITION - 1
    var editing = false
    /**
     * Each entry is a one-key map from a field's serverKey to its input, filled by the send button
     * and cleared by discard, edit and toggle-off.
     */
    var dynamicFieldValues: ArrayList<MutableMap<String, String>>? = arrayListOf()
    /**
     * Compared with settings.id in bindDynamicFields, so saved values are restored only into the
     * row of the concession they were applied to.
     */
    var selectedConcessionId = ""

    override fun getItemCount(): Int {
        return concessionList.size
    }

    override fun onBindViewHolder(holder: ConcessionViewHolder, position: Int) {
        holder.bind(concessionList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConcessionViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ConcessionViewHolder(inflater, parent)
    }

    /**
     * Every row is rebound after the swap, which also redraws any row currently in edit mode.
     */
    fun updateConcessions(updatedConcessionList: List<ConcessionsSettings>) {
        concessionList = updatedConcessionList
        notifyDataSetChanged()
    }

    inner class ConcessionViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(
            inflater.inflate(
                R.layout.view_concession_field,
                parent,
                false
            )
        ) {
        private val nameView: CustomTextView = itemView.findViewById(R.id.tvConcessionDisplayName)
        /**
         * Captured once per holder so that bind can restore these values on a recycled row after a
         * non-editable item changed them.
         */
        private val defaultNameClickable: Boolean = nameView.isClickable
        private val defaultNameDescription: CharSequence? = nameView.contentDescription
        private val descriptionView: CustomTextView =
            itemView.findViewById(R.id.tvConcessionDescription)
        private val iconView: ImageView = itemView.findViewById(R.id.ivConcessionIcon)
        private val toggle: Switch = itemView.findViewById(R.id.switchConcession)
        private val dynamicFieldsContainer: LinearLayout =
            itemView.findViewById(R.id.dynamicFieldsContainer)
        private var dynamicFieldButton: ConcessionDynamicFieldButton? = null
        /**
         * Forwards the validity result to the button row built by the latest bindDynamicFields.
         * Before any button exists the call does nothing.
         */
        private val sendEnabledCallback = ActionCallback { sendButtonEnabled: Boolean ->
            dynamicFieldButton?.setSendButtonEnabled(
                sendButtonEnabled
            )
        }
        /**
         * A row counts as expanded only when it is the recorded position and the shared editing
         * flag is set.
         */
        private val isExpanded: Boolean
            get() = layoutPosition == expandedPosition && editing

        /**
         * Used as the switch's touch listener. Returning true for ACTION_MOVE consumes drags, so
         * the switch cannot be slid, while down and up events still reach it and a tap still
         * clicks.
         */
        private fun isMoveEvent(view: View, event: MotionEvent): Boolean {
            return event.actionMasked == MotionEvent.ACTION_MOVE
        }

        private fun handleToggleClick(
            holder: ConcessionViewHolder,
            settings: ConcessionsSettings,
            adapter: ConcessionsAdapter,
            view: View
        ) {
            // Only clicks made while the switch is pressed or accessibility-focused are handled,
            // and all other clicks are ignored.
            if (holder.toggle.isPressed || holder.toggle.isAccessibilityFocused()) {

                //Analytics tracking when concession toggle is selected/unselected
                AnalyticsEntryPoint.get().analyticsTracker().track(
                    ConcessionToggleChangeAnalyticsEvent(
                    settings.name,
                    ConcessionUtils.toggleStateValue(holder.toggle.isChecked),
                    "concessions_list",
                    ConcessionUtils.dynamicFieldNames(settings.dynamicFields),
                    ConcessionUtils.dynamicFieldTypes(settings.dynamicFields)
                    )
                )

                holder.nameView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)

                val dynamicFields = settings.dynamicFields

                // A concession with fields is not reported when switched on. It opens the fields
                // in edit mode instead, and the report happens from the send button.
                if (dynamicFields != null && dynamicFields.size > 0) {
                    if (holder.toggle.isChecked) {
                        holder.dynamicFieldsContainer.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                        holder.setEditMode(true)

                    } else {
                        // Switching off closes editing, drops any saved values and reports the
                        // concession as off with no values.
                        holder.setEditMode(false)
                        holder.hideDynamicFields()
                        adapter.dynamicFieldValues?.clear()

                        adapter.onUpdateConcession(
                            settings.id.toInt(),
                            holder.toggle.isChecked,
                            null,
                            emptyList()
                        )
                    }
                    // The switch is forced back to unchecked here. Its shown state next comes from
                    // settings.isEnabled when bind runs again for this row.
                    holder.toggle.isChecked = false
                } else {
                    adapter.onUpdateConcession(
                        settings.id.toInt(), holder.toggle.isChecked, null, emptyList()
                    )

                    // Without fields the change is final, so the icon is updated at once instead
                    // of waiting for a rebind.
                    holder.iconView.setImageResource(
                        pickIcon(
                            holder.toggle.isChecked,
                            settings.enabledIcon,
                            settings.disabledIcon
                        )
                    )
                }
            }
        }

        /**
         * Builds one single-entry map per field by pairing dynamicFields[i].serverKey with the
         * input of child i. For example, with three fields and the button row there are four
         * children, so indexes 0 to 2 are read.
         */
        private fun collectDynamicFieldValues(
            dynamicFieldsContainer: LinearLayout,
            concessionsSettings: ConcessionsSettings
        ): ArrayList<MutableMap<String, String>> {
            val fieldValues = ArrayList<MutableMap<String, String>>()

            // The last child is the button row, so it is skipped
            var index = 0
            // Stops one short of childCount. An empty container gives -1 > 0, so the loop does not
            // run and the list comes back empty.
            while (dynamicFieldsContainer.childCount - index - 1 > 0) {
                val field = concessionsSettings.dynamicFields[index]
                val fieldServerKey = field.serverKey
                val fieldInput =
                    (dynamicFieldsContainer.getChildAt(index) as ConcessionDynamicFieldView).fieldInput
                val fieldValue: MutableMap<String, String> = HashMap()
                fieldValue[fieldServerKey] = fieldInput
                fieldValues.add(fieldValue)

                index++
            }
            return fieldValues
        }

        /**
         * Returns the value of the first saved map that holds the key, or null if none does. It
         * relies on dynamicFieldValues being non-null.
         */
        private fun findSavedValue(serverKey: String): String? {
            for (field in dynamicFieldValues!!) {
                if (field.containsKey(serverKey)) {
                    return field[serverKey]
                }
            }
            return null
        }

        private fun hideDynamicFields() {
            dynamicFieldsContainer.visibility = View.GONE
        }

        private fun bindDynamicFieldButton(
            dynamicFieldButton: ConcessionDynamicFieldButton,
            concessionSettings: ConcessionsSettings
        ) {
            // Stores the entered values and this concession's id before the rebind that
            // setEditMode requests runs on a later layout pass. That rebind can then restore the
            // values into the fields.
            dynamicFieldButton.sendButton.setOnClickListener { view: View ->
                setEditMode(false)
                toggle.isEnabled = true

                dynamicFieldValues = collectDynamicFieldValues(
                    dynamicFieldsContainer,
                    concessionSettings
                )

                selectedConcessionId = concessionSettings.id

                AnalyticsEntryPoint.get().analyticsTracker().track(
                    ConcessionToggleInputFieldApplyClick(
                        concessionSettings.name,
                        "concessions_list",
                        ConcessionUtils.dynamicFieldNames(concessionSettings.dynamicFields),
                        ConcessionUtils.dynamicFieldTypes(concessionSettings.dynamicFields)
                    )
                )

                // Reports the concession as on, with the values collected again from the views and
                // with the full field definitions.
                onUpdateConcession(
                    concessionSettings.id.toInt(),
                    true,
                    collectDynamicFieldValues(
                        dynamicFieldsContainer,
                        concessionSettings
                    ),
                    concessionSettings.dynamicFields
                )

                KeyboardUtils.hideKeyboard(view.context)
            }

            // Discarding hides the fields only when the concession is not already on, and drops
            // the saved values in every case.
            dynamicFieldButton.discardButton.setOnClickListener { v: View ->
                if (!concessionSettings.isEnabled) hideDynamicFields()

                setEditMode(false)
                toggle.isEnabled = true
                dynamicFieldValues?.clear()
                KeyboardUtils.hideKeyboard(v.context)
            }

            dynamicFieldButton.editButton.setOnClickListener { v: View ->

                AnalyticsEntryPoint.get().analyticsTracker().track(
                    ConcessionToggleInputFieldEditClick(
                        concessionSettings.name,
                        "concessions_list",
                        ConcessionUtils.dynamicFieldNames(concessionSettings.dynamicFields),
                        ConcessionUtils.dynamicFieldTypes(concessionSettings.dynamicFields)
                    )
                )
                // Clearing the saved values first means the rebind triggered by setEditMode(true)
                // shows no restored values.
                dynamicFieldValues?.clear()
                setEditMode(true)
            }
        }

        /**
         * Compares the input length with the field's minLength. For example, minLength 4 with
         * input "123" gives 3 >= 4, which is false. A null input or a null minLength throws.
         */
        private fun isInputLongEnough(
            fieldInput: String?,
            concessionDynamicField: ConcessionDynamicField?
        ): Boolean {
            return fieldInput!!.length >= concessionDynamicField?.minLength!!
        }

        /**
         * Waits 150 ms before scrolling so the layout change caused by focus can settle first.
         */
        private fun scrollIntoView(view: View, pos: Int) {
            view.postDelayed({ doScroll(view, pos) }, 150)
        }

        private fun doScroll(view: View, i: Int) {
            view.scrollTo(0, i)
        }

        /**
         * Rebuilds every field view and the button row on each bind, because recycled rows may
         * hold another concession's views.
         */
        private fun bindDynamicFields(settings: ConcessionsSettings) {
            // Fields are hidden when there are none.
            if (settings.dynamicFields.isNullOrEmpty()) {
                hideDynamicFields()
                return
            }

            // Field entry starts with the switch disabled, and the send and discard buttons turn
            // it back on.
            toggle.isEnabled = false
            dynamicFieldsContainer.removeAllViews()
            for (field in settings.dynamicFields) {

                val fieldView = ConcessionDynamicFieldView(
                    dynamicFieldsContainer.context,
                    field,
                    settings
                )
                fieldView.onFocusChangeListener = OnFocusChangeListener {
                    view: View?, hasFocus: Boolean ->
                    scrollIntoView(
                        dynamicFieldsContainer,
                        dynamicFieldsContainer.bottom
                    )
                }
                // Every text change re-validates the whole row, so the send button state follows
                // the inputs as the user types.
                val watcher = object : TextWatcherAdapter {
                    override fun afterTextChanged(editable: Editable) {
                        validateFields(settings)
                    }
                }
                val fieldInput = fieldView.findViewById<CustomEditText>(R.id.etDynamicField)
                fieldInput.addTextChangedListener(watcher)

                if (selectedConcessionId == settings.id) {

                    // A value is restored only if this concession is the one last applied and a
                    // non-empty value was saved for this serverKey.
                    if (!dynamicFieldValues.isNullOrEmpty() && !TextUtils.isEmpty(findSavedValue(field.serverKey))) {
                        fieldView.setValue(findSavedValue(field.serverKey))
                    }
                }
                // Inputs become editable only in the expanded row. Other rows show their fields
                // read-only.
                if (isExpanded) fieldView.enableInput()
                dynamicFieldsContainer.addView(fieldView)
            }
            (dynamicFieldsContainer.getChildAt(
                settings.dynamicFields.size - 1
            ) as ConcessionDynamicFieldView).markAsLast()

            // The button row is added after all fields, which is why collectDynamicFieldValues and
            // validateFields skip the last child.
            dynamicFieldButton = ConcessionDynamicFieldButton(
                dynamicFieldsContainer.context,
                settings
            )
            if (isExpanded) dynamicFieldButton!!.showEditMode()
            dynamicFieldsContainer.addView(dynamicFieldButton)

            bindDynamicFieldButton(dynamicFieldButton!!, settings)
            // Sets the send button's starting state from the values just restored.
            validateFields(settings)
            dynamicFieldsContainer.visibility = View.VISIBLE
        }

        /**
         * Entering edit mode first asks the old expanded row, if there is one, to rebind, so it
         * collapses because isExpanded is now false for it. Then this row becomes
         * expandedPosition. Leaving edit mode resets expandedPosition to the -2 sentinel.
         */
        private fun setEditMode(isInEditMode: Boolean) {
            expandedPosition = if (isInEditMode) {
                if (expandedPosition >= 0) {
                    notifyItemChanged(expandedPosition)
                }
                layoutPosition
            } else RecyclerView.NO_POSITION - 1
            // The editing flag is shared by all rows, so leaving edit mode from any row clears it
            // for the whole list.
            editing = isInEditMode
            notifyItemChanged(layoutPosition)
        }

        fun bind(concessionsSettings: ConcessionsSettings) {
            // Rows that cannot be edited are drawn at half opacity and in the lighter text
            // colours.
            iconView.alpha =
                getItemAlpha(concessionsSettings.isEditable)
            toggle.alpha =
                getItemAlpha(concessionsSettings.isEditable)
            nameView.setTextColor(
                ContextCompat.getColor(
                    nameView.context,
                    getNameColor(concessionsSettings.isEditable)
                )
            )
            descriptionView.setTextColor(
                ContextCompat.getColor(
                    nameView.context,
                    getDescriptionColor(concessionsSettings.isEditable)
                )
            )
            nameView.text = concessionsSettings.name
            // The string appended to the name is read from the application's localized resources.
            toggle.contentDescription =
                concessionsSettings.name + ViaRiderApplication.getInstance2().localizedResources.getString(
                    R.string.talkback_setting
                )

            // The fields show for a concession that is on, and also while the row is being edited
            // even if it is still off.
            if (concessionsSettings.isEnabled || isExpanded) {
                bindDynamicFields(concessionsSettings)

            } else {
                hideDynamicFields()
            }
            if (!concessionsSettings.description.isNullOrEmpty()) {
                descriptionView.text = concessionsSettings.description

                descriptionView.visibility = View.VISIBLE
            } else {
                descriptionView.visibility = View.GONE
            }
            // A non-editable name loses clickability and gets a spoken "not available"
            // description. Editable rows get back the values captured when the holder was created.
            if (!concessionsSettings.isEditable) {
                nameView.isClickable = false
                nameView.contentDescription =
                    concessionsSettings.name + ViaRiderApplication.getInstance2()
                        .localizedResources.getString(R.string.talkback_setting_is_not_available)
            } else {
                nameView.isClickable = defaultNameClickable
                nameView.contentDescription = defaultNameDescription
            }

            toggle.isChecked = concessionsSettings.isEnabled
            toggle.isClickable = false
            // This runs after bindDynamicFields, so here editability decides whether the switch is
            // enabled, replacing the disabled state set there.
            toggle.isEnabled = concessionsSettings.isEditable

            iconView.setImageResource(
                pickIcon(
                    concessionsSettings.isEnabled,
                    concessionsSettings.enabledIcon,
                    concessionsSettings.disabledIcon
                )
            )
            // Both icon resources must be present for the icon to show. INVISIBLE keeps its space,
            // so rows stay aligned.
            iconView.visibility = getIconVisibility(
                concessionsSettings.enabledIcon,
                concessionsSettings.disabledIcon
            )

            // Listeners are set again on every bind so that they capture the current settings
            // object.
            toggle.setOnTouchListener { view: View, event: MotionEvent ->
                isMoveEvent(
                    view,
                    event
                )
            }
            toggle.setOnClickListener { view: View ->
                handleToggleClick(
                    this,
                    concessionsSettings,
                    this@ConcessionsAdapter,
                    view
                )
            }
        }

        /**
         * Returns true when the container is empty, or when every required field view meets its
         * field's minLength. For example, one required field with minLength 4 and input "12" stops
         * the loop with false. The result also enables or disables the send button.
         */
        fun validateFields(concessionsSettings: ConcessionsSettings): Boolean {
            var isValid: Boolean
            dynamicFieldsContainer.apply {
                isValid = true
                // An empty container counts as valid without checking anything.
                if (childCount == 0) return@apply

                // The last child is the button row, so it is skipped
                var i = 0
                // Starts as false, so a container whose only child is skipped by the loop is
                // reported as invalid.
                isValid = false
                while (dynamicFieldsContainer.childCount - i - 1 > 0) {
                    // Optional fields never block validity. Field view i is checked against
                    // dynamicFields[i], which depends on the views having been added in list
                    // order.
                    if (!(getChildAt(i) as ConcessionDynamicFieldView).isOptional() &&
                        !isInputLongEnough(
                            (getChildAt(i) as ConcessionDynamicFieldView).fieldInput,
                            concessionsSettings.dynamicFields[i]
                        )
                    ) {

                        isValid = false
                        break
                    }
                    i++
                    isValid = true
                }
            }
            sendEnabledCallback.call(isValid)
            return isValid
        }
    }

    /**
     * Non-editable items use 0.5 alpha and editable ones use full opacity.
     */
    fun getItemAlpha(
        editable: Boolean
    ): Float {
        return if (editable) 1f else .5f
    }

    @ColorRes
    fun getDescriptionColor(
        editable: Boolean
    ): Int {
        return if (editable) R.color.concession_grey else R.color.light_text
    }

    @ColorRes
    fun getNameColor(
        editable: Boolean
    ): Int {
        return if (editable) R.color.black else R.color.light_text
    }

    fun pickIcon(
        isEnabled: Boolean,
        @DrawableRes enabledIcon: Int,
        @DrawableRes disabledIcon: Int
    ): Int {
        return if (isEnabled) enabledIcon else disabledIcon
    }

    fun getIconVisibility(
        @DrawableRes enabledIcon: Int,
        @DrawableRes disabledIcon: Int
    ): Int {
        return if (hasIcons(enabledIcon, disabledIcon)) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }

    /**
     * Resource id 0 is never a valid resource, so a 0 in either slot means the concession has no
     * icon.
     */
    fun hasIcons(
        @DrawableRes enabledIcon: Int,
        @DrawableRes disabledIcon: Int
    ): Boolean {
        return enabledIcon != 0 && disabledIcon != 0
    }

    companion object
}
