/*
 * Builds the card in code: a name field, then an address row (address field, progress spinner,
 * clear button) inside a clickable card, with a no-results label and a suggestions list below it.
 * The address field starts unfocusable, so a tap acts as a click that asks for search instead of
 * opening the keyboard. showSearch makes the field editable, hides the name and shows the
 * suggestions. hideSearch reverses this and fades the list out. The caller wires the text,
 * back-key and click listeners and drives the spinner, clear button and no-results visibility.
 */
package via.rider.components

import android.animation.Animator
import android.content.Context
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hinwech.neumunster.R
import via.rider.interfaces.KeyBackListener
import via.rider.model.AddressType
import via.rider.model.SerializableFavorite

/**
 * Top card of the favorite picker: the favorite's name and its address. In search mode the address
 * becomes an input with a suggestions list below it.
 */
class FavoritesAddressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private val nameInput = EditText(context).apply { setSingleLine() }
    private val addressField = EditText(context).apply {
        setSingleLine()
        // Unfocusable outside search mode, so a tap is a click and opens no keyboard; showSearch
        // turns focus on.
        isFocusable = false
        isCursorVisible = false
    }
    private val progress = ProgressBar(context).apply { visibility = GONE }
    private val clearButton = ImageButton(context).apply {
        setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        visibility = GONE
        setOnClickListener { clearAddress() }
    }
    private val card = LinearLayout(context).apply {
        id = R.id.pu_do_card_view
        orientation = VERTICAL
    }
    private val noResults = TextView(context).apply { visibility = GONE }
    private val suggestions = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context)
        visibility = GONE
    }

    val addressSuggestionsList: View get() = suggestions
    val addressView: View get() = addressField
    val favoriteName: String get() = nameInput.text.toString()
    val favoriteAddress: String get() = addressField.text.toString()
    /**
     * Reads the same field as favoriteAddress.
     */
    val addressInput: String get() = addressField.text.toString()

    init {
        orientation = VERTICAL
        val addressRow = LinearLayout(context)
        addressRow.addView(addressField, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addressRow.addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addressRow.addView(clearButton)
        card.addView(nameInput)
        card.addView(addressRow)
        addView(card)
        addView(noResults)
        addView(suggestions, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** 2 = home and 1 = work have a fixed name; 0 = other lets the user type one. */
    fun setFavoritesType(type: Int) {
        when (type) {
            2 -> nameInput.setText(R.string.favorites_home)
            1 -> nameInput.setText(R.string.favorites_work)
        }
        // Home and work lock the name field. Any other value leaves it editable and keeps whatever
        // text it had.
        nameInput.isEnabled = type != 2 && type != 1
    }

    fun setEditInfo(favorite: SerializableFavorite?) {
        favorite ?: return
        // A fixed home or work name is kept; only an editable name is overwritten by the
        // favorite's.
        if (nameInput.isEnabled) nameInput.setText(favorite.name)
        setAddress(favorite.desc)
    }

    /** The card opens the search when clicked outside search mode. */
    fun setOnSearchFavoriteAddressClickListener(listener: OnClickListener) {
        card.setOnClickListener(listener)
        // A tap on the field is forwarded to the card's listener only while the field is
        // unfocusable, that is, outside search. During search a tap just places the cursor.
        addressField.setOnClickListener { if (!addressField.isFocusable) listener.onClick(card) }
    }

    /** While the address follows the map centre, an empty field shows the pin's placeholder. */
    fun setFollowMapCenter(follow: Boolean, addressType: AddressType) {
        addressField.hint = if (follow) context.getString(R.string.favorites_marker_location) else null
    }

    fun setAddress(address: String?) {
        addressField.setText(address)
    }

    fun clearAddress() {
        addressField.text.clear()
    }

    fun getAddressText(addressType: AddressType): String = addressField.text.toString()

    fun setTextChangeListener(watcher: TextWatcher) {
        addressField.addTextChangedListener(watcher)
    }

    fun setKeyBackListener(listener: KeyBackListener) {
        addressField.setOnKeyListener { _, keyCode, event ->
            val back = keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP
            if (back) listener.handleBack()
            back
        }
    }

    fun setSearchAddressProgressVisibility(visibility: Int) {
        progress.visibility = visibility
    }

    fun setNoResultsVisible(visible: Boolean) {
        noResults.visibility = if (visible) VISIBLE else GONE
    }

    fun setClearAddressVisibility(visibility: Int) {
        clearButton.visibility = visibility
    }

    fun setAddressInputType(type: Int) {
        // TYPE_CLASS_TEXT is always set, so the argument adds only variation or flag bits.
        addressField.inputType = InputType.TYPE_CLASS_TEXT or type
    }

    fun setAddressSuggestionsAdapter(adapter: RecyclerView.Adapter<*>) {
        suggestions.adapter = adapter
    }

    fun showSearch(addressType: AddressType) {
        addressField.isFocusableInTouchMode = true
        // Focus has to be enabled here for the requestFocus below to succeed.
        addressField.isFocusable = true
        addressField.isCursorVisible = true
        addressField.requestFocus()
        // Puts the cursor after any existing address, so typing continues it.
        addressField.setSelection(addressField.text.length)
        nameInput.visibility = GONE
        // Alpha is reset because hideSearch fades the list to 0 and leaves it there.
        suggestions.alpha = 1f
        suggestions.visibility = VISIBLE
    }

    fun hideSearch(addressType: AddressType, listener: Animator.AnimatorListener) {
        addressField.isFocusable = false
        addressField.isCursorVisible = false
        nameInput.visibility = VISIBLE
        clearButton.visibility = GONE
        progress.visibility = GONE
        noResults.visibility = GONE
        // The list becomes GONE only when the fade ends; the given listener gets the animation's
        // own start and end events.
        suggestions.animate().alpha(0f).withEndAction { suggestions.visibility = GONE }.setListener(listener).start()
    }
}
