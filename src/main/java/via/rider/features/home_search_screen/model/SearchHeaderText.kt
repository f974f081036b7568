/*
 * Sealed set of three search headers, each a singleton carrying its string resource id.
 */
package via.rider.features.home_search_screen.model

import androidx.annotation.StringRes
import hinwech.neumunster.R

sealed class SearchHeaderText(@StringRes val stringResId: Int) {
    object RecentHeader : SearchHeaderText(R.string.searchRecentHeader)

    object SectionTitle : SearchHeaderText(R.string.resultsSectionTitle)

    object ResultsHeader : SearchHeaderText(R.string.searchResultsHeader)
}
