package via.rider.features.map.di

import android.content.Context
import dagger.hilt.EntryPoints
import via.rider.features.home_search_screen.usecase.data_sources.SearchRefreshSignal

/** Hilt entry point exposing map dependencies. */
interface MapDependencies {
  val dataSource: SearchRefreshSignal

  /**
   * The lookup needs a context backed by a Hilt component, such as the application context.
   */
  companion object {
    /** Retrieves the entry point from the given context. */
    @JvmStatic
    fun fromContext(context: Context): MapDependencies =
      EntryPoints.get(context, MapDependencies::class.java)
  }
}
