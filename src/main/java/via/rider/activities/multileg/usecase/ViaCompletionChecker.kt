/*
 * Counts a Via trip as completed only when both finish flags are true and isViaFirstLeg is false;
 * null in any argument gives false.
 */
package via.rider.activities.multileg.usecase

import javax.inject.Inject

class ViaCompletionChecker @Inject constructor() {

    fun isViaTripCompleted(
        isViaLastLegFinished: Boolean?,
        isViaLegsCompleted: Boolean?,
        isViaFirstLeg: Boolean?
    ): Boolean {
        return isViaLastLegFinished == true && isViaLegsCompleted == true && isViaFirstLeg == false
    }
}
