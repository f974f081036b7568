package via.rider.repository

import android.content.Context
import via.rider.infra.repository.BaseRepository

/** The polylines of the last multi-leg proposal. */
class MultilegPolylineRepository(context: Context) : BaseRepository(context, "via.rider.repository.MULTILEG_POLYLINES")
