/*
 * Exposes user attributes as a flow that stays silent while the private run state is null. Once a
 * Boolean is set, each value becomes a one-entry map; for example, true gives "is_ui_tests_run" to
 * "true".
 */
package via.rider.features.user_engagement.analytics.uitest

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UiTestsUserAttributesRepository @Inject constructor() {

	private val uiTestsRunState =
		MutableStateFlow<Boolean?>(null)

	val userAttributes: Flow<Map<String, String>> =
		uiTestsRunState.filterNotNull().map { state ->
			val isUiTestsRunValue = state.toString()
			mapOf("is_ui_tests_run" to isUiTestsRunValue)
		}
}
