/*
 * Declares a Hilt entry point that hands two use cases to callers without constructor injection,
 * resolved through get from the application context.
 */
package via.rider.features.trip_details

import android.content.Context
import dagger.hilt.EntryPoints
import via.rider.activities.multileg.usecase.JourneyLegChecker
import via.rider.features.common.use_case.OnRideCancelledUseCase

interface TripDetailsDependencies {
    companion object {
        /**
         * Resolves the TripDetailsDependencies entry point from
         * the application context of the given Context
         */
        @JvmStatic
        fun get(context: Context): TripDetailsDependencies =
            EntryPoints.get(context.applicationContext, TripDetailsDependencies::class.java)
    }

    /**
     * Each accessor returns the instance Hilt provides for its return type; the method name plays
     * no part in the lookup.
     */
    fun getMultilegTripUseCase(): JourneyLegChecker
    fun getTripDetailsUseCase(): OnRideCancelledUseCase
}
