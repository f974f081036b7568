package via.rider.repository

import android.content.Context
import via.rider.infra.repository.BaseRepository

/** AppsFlyer events already reported from this device. */
class AppsFlyerEventsRepository(context: Context) : BaseRepository(context, "via.rider.repository.APPSFLYER_EVENTS")
