/*
 * Builds a localized label for how many passengers, and possibly items, a ride is for.
 * getPassengerLabel reads the current counts and the selected count from PlusOneTypesManager,
 * picks one case, and formats it through formatCount, which chooses between a singular and a
 * plural string resource.
 */
package via.rider.activities.searchingfordriver.usecase

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import hinwech.neumunster.R
import via.rider.managers.PlusOneTypesManager

class PassengerCountLabelProvider @Inject constructor(
    @ApplicationContext private val context: Context,
    private val concessionPlusOneResponseManager: PlusOneTypesManager
) {

    /**
     * Only a count of exactly 1 uses the singular resource. Zero, negative and larger counts use
     * the plural one, and the count is passed as the format argument either way.
     */
    private fun formatCount(passengerCount: Int, singleResId: Int, multipleResId: Int): String {
        return if (passengerCount == 1) {
            context.getString(singleResId, passengerCount)
        } else {
            context.getString(multipleResId, passengerCount)
        }
    }

    private fun formatItemCount(passengerCount: Int): String {
        return formatCount(passengerCount, R.string.single_item, R.string.multiple_items)
    }

    private fun formatPassengerCount(passengerCount: Int): String {
        return formatCount(passengerCount, R.string.single_passenger, R.string.multiple_passengers)
    }

    fun getPassengerLabel(): String? {
        val currentPassengers = concessionPlusOneResponseManager.countCurrentPassengers()
        val currentItems = concessionPlusOneResponseManager.countCurrentItems()
        val selectedCount = concessionPlusOneResponseManager.plusOneTypeRepository.passengerCount

        // With 2 current passengers and 1 item, the result is the plural passenger label and the
        // singular item label joined by a comma with no space. With no current passengers and a
        // selected count of 3, it is the plural label for 3. When both counts are zero or less, it
        // falls back to the singular label for one passenger.
        return when {
            currentPassengers > 0 -> {
                val passengerLabel = formatPassengerCount(currentPassengers)
                if (currentItems > 0) {
                    "%s,%s".format(passengerLabel, formatItemCount(currentItems))
                } else passengerLabel
            }
            selectedCount > 0 -> formatPassengerCount(selectedCount)
            else -> formatPassengerCount(1)
        }
    }
}
