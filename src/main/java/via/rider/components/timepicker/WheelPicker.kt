package via.rider.components.timepicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.OverScroller
import hinwech.neumunster.R
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt
import via.rider.infra.logging.ViaLogger

/**
 * A vertical wheel of texts, one per position of its [adapter]. The rider drags or flings it; when
 * it comes to rest the centred position is selected and reported to [onItemSelected]. Subclasses
 * say how a value of [T] reads on the wheel; lists padded with [getEmptyItems] leave those rows
 * blank.
 */
abstract class WheelPicker<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : View(context, attrs, defStyleAttr, defStyleRes) {

    /** Told once a wheel has its first texts. */
    interface PickerInitializedListener {
        fun onPickerInitialized()
    }

    @JvmField
    protected var itemAdapter: WheelAdapter = WheelAdapter()

    /** The texts on the wheel; [setAdapter] puts a new one on the wheel. */
    var adapter: WheelAdapter
        get() = itemAdapter
        @JvmName("replaceAdapter")
        set(value) {
            setAdapter(value)
        }

    /** The text shown for "now" (or today) when [isShowNow] is on. */
    protected abstract val currentTimeText: String?

    /** The position selected when the wheel is reset. */
    abstract val defaultItemPosition: Int

    /** Reports the position the wheel came to rest on, with its text. */
    protected abstract fun onItemSelected(position: Int, item: String?)

    private val emptyItemText: String = resources.getString(R.string.scheduler_empty_item)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val scroller = OverScroller(context)
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val minFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity
    private val maxFlingVelocity = ViewConfiguration.get(context).scaledMaximumFlingVelocity
    private val subscriptions = CompositeDisposable()

    private var itemTextSize: Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP, resources.displayMetrics)
    private var itemTextColor: Int = Color.GRAY
    private var selectedItemTextColor: Int = Color.BLACK
    private var visibleItemCount: Int = DEFAULT_VISIBLE_ITEM_COUNT
    private var showNow = false
    private var pickerInitializedListener: PickerInitializedListener? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private var initializedReported = false

    /** Vertical scroll in pixels: position × item height when at rest. */
    private var scrollOffset = 0f
    private var selectedPosition = 0
    private var velocityTracker: VelocityTracker? = null
    private var lastTouchY = 0f
    private var downTouchY = 0f
    private var isDragging = false
    private var isSettling = false

    val currentItemPosition: Int
        get() = selectedPosition

    init {
        isFocusable = true
        setAdapter(itemAdapter)
    }

    private val itemHeight: Float
        get() = itemTextSize * ITEM_HEIGHT_TO_TEXT_SIZE

    private val maxScrollOffset: Float
        get() = ((itemAdapter.getItemCount() - 1).coerceAtLeast(0)) * itemHeight

    fun setAdapter(adapter: WheelAdapter) {
        itemAdapter.onDataChanged = null
        itemAdapter = adapter
        adapter.onDataChanged = { onDataChanged() }
        onDataChanged()
    }

    fun getItemCount(): Int = itemAdapter.getItemCount()

    fun isShowNow(): Boolean = showNow

    fun setShowNow(showNow: Boolean) {
        this.showNow = showNow
        refreshItems()
    }

    fun setItemTextSize(size: Int) {
        itemTextSize = size.toFloat()
        scrollOffset = selectedPosition * itemHeight
        requestLayout()
        invalidate()
    }

    fun setItemTextColor(color: Int) {
        itemTextColor = color
        invalidate()
    }

    fun setSelectedItemTextColor(color: Int) {
        selectedItemTextColor = color
        invalidate()
    }

    /** Rows shown at once; an even count is raised to the next odd one so a row sits in the middle. */
    fun setVisibleItemCount(count: Int) {
        visibleItemCount = if (count % 2 == 0) count + 1 else count.coerceAtLeast(1)
        requestLayout()
        invalidate()
    }

    fun setPickerInitializationFinishedListener(listener: PickerInitializedListener?) {
        pickerInitializedListener = listener
        initializedReported = false
        reportInitializedIfReady()
    }

    /** Moves the wheel to [position] at once, without reporting it. */
    open fun setSelectedItemPosition(position: Int) {
        scroller.forceFinished(true)
        isSettling = false
        val count = itemAdapter.getItemCount()
        selectedPosition = if (count == 0) 0 else position.coerceIn(0, count - 1)
        scrollOffset = selectedPosition * itemHeight
        setSelectedItemContentDescription(itemAdapter.getItemText(selectedPosition))
        invalidate()
    }

    /** Selects [position] and reports it as if the wheel had come to rest there. */
    open fun selectItem(position: Int, item: String?) {
        setSelectedItemPosition(position)
        onItemSelected(position, item)
    }

    /** How [value] reads on the wheel. */
    open fun formatItem(value: T): String = formatItemText(value)

    protected open fun formatItemText(value: T): String = formatValue(value)

    protected open fun formatValue(value: T): String = value.toString()

    /** The position showing [value], or the default position when none does. */
    fun findPositionOf(value: T): Int {
        val position = itemAdapter.indexOf(formatItemText(value))
        return if (position >= 0) position else defaultItemPosition
    }

    /** Called when the wheel rests on a row, before it is reported; lets a subclass move off padding. */
    protected open fun skipEmptyItem(position: Int, text: String) {
    }

    /** Called with the row the wheel came to rest on, before [skipEmptyItem]. */
    protected open fun onItemCurrentScroll2(position: Int, item: String) {
    }

    protected open fun setSelectedItemContentDescription(item: String?) {
        contentDescription = item?.takeIf { it.isNotEmpty() && it != emptyItemText }
    }

    /** Blank rows put before and after the real ones, so the first and last can reach the middle. */
    protected fun getEmptyItems(): List<String> = List(EMPTY_ITEMS_COUNT) { emptyItemText }

    protected fun getCurrentLocale(): Locale = resources.configuration.locales[0]

    /** Redraws the rows, for subclasses whose texts depend on the current time. */
    open fun refreshItems() {
        requestLayout()
        invalidate()
    }

    /** Stops a running fling or settle where the selected row is. */
    fun abortScrolling() {
        scroller.forceFinished(true)
        isSettling = false
        scrollOffset = selectedPosition * itemHeight
        invalidate()
    }

    /** Collects [source] into a list and hands it to [onResult]; dropped by [release]. */
    protected fun <R : Any> subscribe(source: Observable<R>, onResult: Consumer<List<R>>) {
        subscriptions.add(
            source.toList().subscribe(onResult) { error -> logger.warning("Wheel items failed to load", error) }
        )
    }

    /** Drops pending item loads and listeners. */
    open fun release() {
        subscriptions.clear()
        pickerInitializedListener = null
        scroller.forceFinished(true)
    }

    private fun onDataChanged() {
        val count = itemAdapter.getItemCount()
        if (count > 0 && selectedPosition >= count) {
            selectedPosition = count - 1
        }
        scrollOffset = selectedPosition * itemHeight
        requestLayout()
        invalidate()
        // Reported once the caller has finished setting up (e.g. its default position after setAdapter),
        // so that a position the listener selects is not overwritten.
        mainHandler.post { reportInitializedIfReady() }
    }

    private fun reportInitializedIfReady() {
        if (!initializedReported && itemAdapter.getItemCount() > 0) {
            pickerInitializedListener?.let {
                initializedReported = true
                it.onPickerInitialized()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val wantedHeight = (itemHeight * visibleItemCount).roundToInt() + paddingTop + paddingBottom
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(wantedHeight, heightMeasureSpec),
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = itemAdapter.getItemCount()
        if (count == 0) return
        paint.textSize = itemTextSize
        val centerX = (paddingLeft + width - paddingRight) / 2f
        val centerY = (paddingTop + height - paddingBottom) / 2f
        val textOffset = (paint.descent() + paint.ascent()) / 2f
        val firstRow = ((scrollOffset / itemHeight).toInt() - visibleItemCount / 2 - 1).coerceAtLeast(0)
        val lastRow = ((scrollOffset / itemHeight).toInt() + visibleItemCount / 2 + 1).coerceAtMost(count - 1)
        val halfVisible = visibleItemCount / 2f
        for (row in firstRow..lastRow) {
            val text = itemAdapter.getItemText(row)
            if (text.isEmpty() || text == emptyItemText) continue
            val distance = (row * itemHeight - scrollOffset) / itemHeight
            if (abs(distance) > halfVisible + 0.5f) continue
            val isCentred = abs(distance) < 0.5f
            paint.color = if (isCentred) selectedItemTextColor else itemTextColor
            // Rows fade towards the edges of the wheel.
            paint.alpha = (255 * (1f - abs(distance) / (halfVisible + 1f))).roundToInt().coerceIn(0, 255)
            canvas.drawText(text, centerX, centerY + distance * itemHeight - textOffset, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled || itemAdapter.getItemCount() == 0) return super.onTouchEvent(event)
        val tracker = velocityTracker ?: VelocityTracker.obtain().also { velocityTracker = it }
        tracker.addMovement(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                scroller.forceFinished(true)
                isSettling = false
                isDragging = false
                lastTouchY = event.y
                downTouchY = event.y
                parent?.requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_MOVE -> {
                if (!isDragging && abs(event.y - downTouchY) > touchSlop) {
                    isDragging = true
                }
                if (isDragging) {
                    scrollOffset = (scrollOffset + lastTouchY - event.y).coerceIn(0f, maxScrollOffset)
                    invalidate()
                }
                lastTouchY = event.y
            }

            MotionEvent.ACTION_UP -> {
                tracker.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                val velocityY = tracker.yVelocity
                if (isDragging && abs(velocityY) > minFlingVelocity) {
                    scroller.fling(
                        0, scrollOffset.roundToInt(), 0, -velocityY.roundToInt(),
                        0, 0, 0, maxScrollOffset.roundToInt(),
                    )
                    isSettling = true
                    postInvalidateOnAnimation()
                } else if (isDragging) {
                    settleOn((scrollOffset / itemHeight).roundToInt())
                } else {
                    // A tap on a row above or below the middle moves the wheel to it.
                    val tappedDistance = ((event.y - height / 2f) / itemHeight).roundToInt()
                    settleOn(selectedPosition + tappedDistance)
                    performClick()
                }
                releaseTracker()
            }

            MotionEvent.ACTION_CANCEL -> {
                settleOn((scrollOffset / itemHeight).roundToInt())
                releaseTracker()
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    override fun computeScroll() {
        if (!isSettling) return
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.currY.toFloat()
            postInvalidateOnAnimation()
        } else {
            val restingPosition = (scrollOffset / itemHeight).roundToInt()
            if (abs(restingPosition * itemHeight - scrollOffset) > 1f) {
                settleOn(restingPosition)
            } else {
                isSettling = false
                onWheelStopped(restingPosition)
            }
        }
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(info)
        if (info.contentDescription.isNullOrEmpty()) {
            info.contentDescription = itemAdapter.getItemText(selectedPosition)
        }
    }

    override fun onDetachedFromWindow() {
        scroller.forceFinished(true)
        isSettling = false
        super.onDetachedFromWindow()
    }

    private fun settleOn(position: Int) {
        val target = position.coerceIn(0, (itemAdapter.getItemCount() - 1).coerceAtLeast(0))
        val start = scrollOffset.roundToInt()
        scroller.startScroll(0, start, 0, (target * itemHeight).roundToInt() - start, SETTLE_DURATION_MS)
        isSettling = true
        postInvalidateOnAnimation()
    }

    private fun onWheelStopped(position: Int) {
        val count = itemAdapter.getItemCount()
        if (count == 0) return
        val restingPosition = position.coerceIn(0, count - 1)
        selectedPosition = restingPosition
        scrollOffset = restingPosition * itemHeight
        val text = itemAdapter.getItemText(restingPosition)
        onItemCurrentScroll2(restingPosition, text)
        skipEmptyItem(restingPosition, text)
        // A subclass that moved the wheel off this row has already reported the new one.
        if (selectedPosition == restingPosition) {
            setSelectedItemContentDescription(text)
            onItemSelected(restingPosition, text)
        }
        invalidate()
    }

    private fun releaseTracker() {
        velocityTracker?.recycle()
        velocityTracker = null
        isDragging = false
    }

    companion object {
        private val logger: ViaLogger = ViaLogger.getLogger(WheelPicker::class.java)

        private const val EMPTY_ITEMS_COUNT = 10
        private const val DEFAULT_VISIBLE_ITEM_COUNT = 5
        private const val DEFAULT_TEXT_SIZE_SP = 18f
        private const val ITEM_HEIGHT_TO_TEXT_SIZE = 2f
        private const val SETTLE_DURATION_MS = 250

        /** The 1 ms "now" entry the pickers put before the timeslots; a day list holding today drops its day. */
        @JvmField
        val referenceDate: Date = Date(1)
    }
}
