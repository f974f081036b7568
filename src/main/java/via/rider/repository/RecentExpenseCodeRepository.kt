package via.rider.repository

import android.content.Context
import via.rider.infra.repository.BaseRepository

/** The rider's recently used expense codes. */
class RecentExpenseCodeRepository(context: Context) : BaseRepository(context, "via.rider.repository.RECENT_EXPENSE_CODES")
