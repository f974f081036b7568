package via.rider.components.components

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock

/**
 * Countdown that ticks on the main looper every countdownInterval ms until stopTimeInFuture.
 * Calling start while it is running does nothing.
 */
abstract class CountDownTimer2(
    private var millisInFuture: Long,
    private var countdownInterval: Long
) {
    /**
     * Boolean representing if the timer is running
     */
    @Volatile
    private var running = false

    private var stopTimeInFuture: Long = 0
    private var pauseTimeRemaining: Long = 0
    /**
     * Every tick uses this one code, so cancel can remove any pending tick with one call.
     */
    private val messageWhat = 1


    private val handler = object : Handler(Looper.getMainLooper()) {
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            // Locks the same monitor as the @Synchronized methods, so cancel and adjustRemaining
            // never interleave with a tick.
            synchronized(this@CountDownTimer2) {
                if (running) {
                    val millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime()
                    if (millisLeft <= 0) {
                        running = false
                        onFinish()
                    } else {
                        val lastTickStart = SystemClock.elapsedRealtime()
                        onTick(millisLeft)

                        // take into account user's onTick taking time to execute
                        val lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart

                        val correctedDelay: Long = if (millisLeft < countdownInterval) {
                            // just delay until done
                            (millisLeft - lastTickDuration).coerceAtLeast(0)
                        } else {
                            var delay = countdownInterval - lastTickDuration
                            // special case: user's onTick took more than interval to
                            // complete, skip to next interval
                            while (delay < 0) {
                                // For example, with a 1000 ms interval and a 2300 ms onTick, the
                                // delay goes -1300, then -300, then 700.
                                delay += countdownInterval
                            }
                            delay
                        }
                        sendMessageDelayed(obtainMessage(messageWhat), correctedDelay)
                    }
                }
            }
        }
    }

    /**
     * Cancel the countdown.
     */
    @Synchronized
    fun cancel() {
        running = false
        pauseTimeRemaining = 0
        handler.removeMessages(messageWhat)
        // Cancelling also fires onFinish.
        onFinish()
    }

    /**
     * Reduces the remaining time by the elapsed time while running,
     * otherwise stores it to be subtracted on start
     */
    @Synchronized
    fun adjustRemaining(elapsedTime: Long) {
        if (running) {
            stopTimeInFuture -= elapsedTime
        } else {
            // This overwrites rather than adds, so only the last value given while stopped is used
            // at start.
            pauseTimeRemaining = elapsedTime
        }
    }

    /**
     * Start the countdown.
     */
    @Synchronized
    fun start(): CountDownTimer2 {
        if (running.not()) {
            running = true // start may be called from onFinish()
            // A zero or negative duration finishes at once and sends no tick.
            if (millisInFuture <= 0) {
                onFinish()
                running = false
                return this
            }
            // For example, with 10000 ms and 3000 ms stored while stopped, the countdown ends 7000
            // ms from now. Only cancel clears the stored value.
            stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture - pauseTimeRemaining
            handler.sendMessage(handler.obtainMessage(messageWhat))
        }
        return this
    }


    /**
     * Callback fired on regular interval.
     */
    abstract fun onTick(millisUntilFinished: Long)

    /**
     * Callback fired when the time is up.
     */
    abstract fun onFinish()
}
