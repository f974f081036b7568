package via.rider.interfaces

import androidx.core.util.Consumer

/** Asks to scan, and hands back whether the scan may go ahead. */
fun interface ScanCallback {
    fun onResult(result: Consumer<Boolean>)
}
