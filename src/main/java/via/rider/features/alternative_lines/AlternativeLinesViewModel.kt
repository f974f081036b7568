package via.rider.features.alternative_lines

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import via.rider.frontend.entity.directions.AlternativeLine

/**
 * What the alternative lines sheet shows, and how it closes.
 */
data class AlternativeLinesSheetData(
    val lines: List<AlternativeLine>,
    val onDismiss: () -> Unit,
)

/**
 * Holds the alternative lines bottom sheet: the lines of the leg the rider opened, and whether the
 * sheet is showing. Scoped to the activity, so every timeline item opens the same sheet.
 */
class AlternativeLinesViewModel : ViewModel() {
    private val visible = mutableStateOf(false)
    private val lines = mutableStateOf<List<AlternativeLine>>(emptyList())

    val isBottomSheetVisible: State<Boolean>
        get() = visible
    val sheetVisibleState: State<Boolean>
        get() = visible

    val bottomSheetData: AlternativeLinesSheetData
        get() = AlternativeLinesSheetData(lines.value, ::hideAlternativeLines)
    val sheetItems: AlternativeLinesSheetData
        get() = bottomSheetData

    fun isAlternativeLinesSheetVisible(): State<Boolean> = visible

    fun alternativeLinesSheetData(): AlternativeLinesSheetData = bottomSheetData

    fun showAlternativeLines(alternativeLines: List<AlternativeLine>) {
        lines.value = alternativeLines
        visible.value = true
    }

    fun hideAlternativeLines() {
        visible.value = false
    }
}
