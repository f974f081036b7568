package via.rider.repository

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import via.rider.infra.repository.BaseRepository

/** Dialogs shown once per login; dropped at logout so the next rider sees them again. */
@Singleton
class OneTimeDialogRepository @Inject constructor(@ApplicationContext context: Context) :
    BaseRepository(context, "via.rider.repository.ONE_TIME_DIALOGS")
