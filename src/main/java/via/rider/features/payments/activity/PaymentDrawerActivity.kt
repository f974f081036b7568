/*
 * Presents the rider's payment methods in a bottom sheet, built on the card editing screen it
 * extends. onCreate binds the sheet, registers a callback that finishes the activity once the
 * sheet collapses, then posts an expand 400 ms later, so collapseBottomSheet is the exit path. A
 * selection change returns the launch intent as the OK result, and createIntent builds that
 * intent.
 */
package via.rider.features.payments.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.os.HandlerCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import hinwech.neumunster.R
import java.util.ArrayList
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.features.payment_methods.model.PaymentMethodsContainer

class PaymentDrawerActivity : EditCreditCardActivityKT() {

    /**
     * Null until onCreate looks it up; applyWindowInsets pads nothing before then.
     */
    private var rootView: View? = null
    private var paymentDefaultsList: RecyclerView? = null
    /**
     * Set in onCreate before setUpBottomSheet; expanding or collapsing earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>

    private fun setUpBottomSheet() {
        // Registered before the delayed expand is posted, so any later collapse, by drag or by
        // collapseBottomSheet, ends the activity.
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Collapsing the sheet closes the drawer
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) finish()
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        // Expand the sheet after a short delay
        HandlerCompat.postDelayed(
            Handler(Looper.getMainLooper()),
            { expandBottomSheet() }, null,
            400L
        )
    }

    private fun PaymentDrawerActivity.expandBottomSheet() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Goes through the callback from setUpBottomSheet, which calls finish(), so this closes the
     * drawer.
     */
    fun collapseBottomSheet() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    fun getExitAnimResId(): Int {
        return 0
    }

    fun getEnterAnimResId(): Int {
        return R.anim.bt_slide_in_up
    }

    override fun getLayoutRes(): Int {
        return R.layout.payment_drawer_activity
    }

    override fun applyWindowInsets(windowInsets: Insets) {
        rootView?.setPadding(0, windowInsets.top, 0, windowInsets.bottom)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(getEnterAnimResId(), getExitAnimResId())
        // BottomSheetBehavior.from throws IllegalArgumentException unless the view is a
        // CoordinatorLayout child with a BottomSheetBehavior.
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.paymentBottomSheet))
        setUpBottomSheet()
        rootView = findViewById(R.id.activityRootView)
        paymentDefaultsList = findViewById(R.id.rvPaymentDefaults)
        // Stops the list acting as a nested-scrolling child, so its scrolls are not handed to the
        // sheet; cardsRecyclerView gets the same setting.
        paymentDefaultsList?.setNestedScrollingEnabled(false)
        val manager = LinearLayoutManager(this)
        paymentDefaultsList?.layoutManager = manager
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(this, R.drawable.payment_items_divider)?.let { itemDecoration.setDrawable(it) }
        paymentDefaultsList?.addItemDecoration(itemDecoration)
        cardsRecyclerView.setNestedScrollingEnabled(false)
        toolbar.setVisibility(View.GONE)
    }

    /** The drawer picks among the rider's methods: it opens the card editor when asked, not as it starts (as billing does for a single profile). */
    override fun onAddCard() {
        // isAtLeast(CREATED) is false in INITIALIZED and DESTROYED, so a call before creation
        // completes or after destruction does nothing.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) super.onAddCard()
    }

    /** The drawer picks among the rider's methods, so its card rows are selectable (as the method chooser's). */
    override fun shouldShowDefaults(): Boolean {
        return true
    }

    /**
     * The id is unused: the launch intent gets the flag and is returned whole, so the caller also
     * gets back every extra it sent.
     */
    override fun onSelectedPaymentMethodChanged(id: Long) {
        intent.putExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_IS_DEFAULT_PAYMENT_CHANGED", true)
        setResult(RESULT_OK, intent)
    }

    companion object {
        @JvmStatic
        fun createIntent(
            context: Context?,
            extras: Bundle?,
            paymentMethodsList: MutableList<Any>?,
            source: AccessFromScreenEnum
        ): Intent {
            // A null list becomes an empty one. Extras are copied first, so a key they share with
            // the puts below, such as the FROM_SCREEN_EXTRA key, ends up holding source instead.
            val list = paymentMethodsList ?: ArrayList()
            val intent = Intent(context, PaymentDrawerActivity::class.java)
            extras?.let { intent.putExtras(it) }
            val container = PaymentMethodsContainer(list)
            intent.putExtra("via.rider.activities.MapActivity.EXTRA_PAYMENT_METHODS_FOR_BRAINTREE", container)
            intent.putExtra("via.rider.activities.BasePaymentMethodsActivity.FROM_SCREEN_EXTRA", source)
            intent.putExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_ACTIVITY_SOURCE", source)
            return intent
        }
    }

}
