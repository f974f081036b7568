package via.rider.repository

import android.content.Context
import via.rider.infra.repository.BaseRepository

/** The rider's pass purchase state kept on the device. */
class NewViaPassRepository(context: Context) : BaseRepository(context, "via.rider.repository.NEW_VIA_PASS")
