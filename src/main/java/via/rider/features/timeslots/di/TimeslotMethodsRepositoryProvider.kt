/*
 * Exposes the timeslot methods repository through EntryPoints.get to code that cannot take
 * constructor injection. The companion looks it up from a given context, or from the application
 * instance by default.
 */
package via.rider.features.timeslots.di

import android.content.Context

import dagger.hilt.EntryPoints

import via.rider.ViaRiderApplication
import via.rider.features.timeslots.repo.TimeslotMethodsRepository

interface TimeslotMethodsRepositoryProvider {
    fun getTimeslotMethodsRepository(): TimeslotMethodsRepository

    companion object {
        /**
         * Looks up the repository through the Hilt entry point.
         * Usage from a Fragment:
         *
         *   val repo = TimeslotMethodsRepositoryProvider.fromContext(requireContext().applicationContext)
         */
        @JvmStatic
        fun fromContext(context: Context = ViaRiderApplication.getInstance()): TimeslotMethodsRepository =
            EntryPoints.get(context, TimeslotMethodsRepositoryProvider::class.java).getTimeslotMethodsRepository()

        @JvmStatic
        fun getInstance(): TimeslotMethodsRepository = fromContext()
    }
}
