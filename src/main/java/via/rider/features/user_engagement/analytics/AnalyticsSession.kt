/*
 * Holds mutable analytics state for one session: a selection option, an optional request id and
 * the time of the last update. The constructor calls resetState, which restores the default
 * selection, clears the request id and stamps the current time, so lastUpdateTime is set from
 * construction onward. The no-argument updateLastUpdateTime always overwrites the stamp.
 */
package via.rider.features.user_engagement.analytics

import java.sql.Timestamp

import via.rider.model.SelectionOption

class AnalyticsSession {

	private var selectionOption: SelectionOption = SelectionOption.Default

	private var requestId: String? = null

	private var lastUpdateTime: Timestamp? = null

	constructor() {
		resetState()
	}

	private fun resetSelection() {
		setSelectionOption(SelectionOption.Default)
	}

	private fun clearRequestId() {
		setRequestId(null)
	}

	private fun millisToSeconds(millis: Long): Double =
		millis / 1000.0

	fun getSelectionOption(): SelectionOption =
		selectionOption

	/**
	 * Elapsed time is reported as fractional seconds: a stamp taken 1,500 ms ago gives "1.5
	 * seconds". "N/A" appears only while lastUpdateTime is null.
	 */
	fun getDurationSinceLastUpdate(): String =
		lastUpdateTime?.let {
			val currentTime = System.currentTimeMillis()
			val lastUpdateTimeMillis = it.time
			val durationMillis =
				currentTime - lastUpdateTimeMillis
			"${millisToSeconds(durationMillis)} seconds"
		} ?: "N/A"

	fun getRequestId(): String? =
		requestId

	fun updateLastUpdateTime() {
		updateLastUpdateTime(
			forceSetter = true
		)
	}

	fun resetState() {
		resetSelection()
		clearRequestId()
		updateLastUpdateTime()
	}

	fun setSelectionOption(
		selectionOption: SelectionOption
	) {
		this.selectionOption =
			selectionOption
	}

	companion object

	// Only sets the time when forced or when no time was recorded yet
	fun updateLastUpdateTime(
		forceSetter: Boolean
	) {
		if (forceSetter || lastUpdateTime == null) {
			lastUpdateTime = Timestamp(System.currentTimeMillis())
		}
	}

	fun setRequestId(requestId: String?) {
		this.requestId = requestId
	}

}
