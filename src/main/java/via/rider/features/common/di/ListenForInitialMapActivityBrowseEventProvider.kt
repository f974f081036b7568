/*
 * Lets code outside injection get ListenForInitialMapActivityBrowseEventUseCase by looking up this
 * Hilt entry point.
 */
package via.rider.features.common.di

import android.content.Context
import dagger.hilt.EntryPoints
import via.rider.features.common.use_case.ListenForInitialMapActivityBrowseEventUseCase

interface ListenForInitialMapActivityBrowseEventProvider {
	fun getListenForInitialMapActivityBrowseEventUseCase(): ListenForInitialMapActivityBrowseEventUseCase

	companion object {
		/**
		 * The context goes to EntryPoints.get as given, without switching to the application
		 * context, so the caller's choice of context decides which component answers.
		 */
		@JvmStatic
		fun provideListenForInitialMapActivityBrowseEventUseCase(context: Context): ListenForInitialMapActivityBrowseEventUseCase =
			EntryPoints.get(context, ListenForInitialMapActivityBrowseEventProvider::class.java).getListenForInitialMapActivityBrowseEventUseCase()
	}
}
