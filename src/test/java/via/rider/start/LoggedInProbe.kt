package via.rider.start

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import via.rider.account.AccountRepository
import via.rider.activities.MapActivityKt
import via.rider.backend.BackendStandIn

@RunWith(AppStart.Runner::class)
class LoggedInProbe {
    @Test
    fun probe() {
        BackendStandIn.start()
        try {
            val app = RuntimeEnvironment.getApplication()
            AccountRepository(app).saveCredentials(42, "token-42")
            val c = Robolectric.buildActivity(MapActivityKt::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).create()
            println("PROBE finishing=" + c.get().isFinishing)
            c.start().postCreate(null).resume().visible()
            shadowOf(Looper.getMainLooper()).idle()
            println("PROBE next=" + shadowOf(c.get()).nextStartedActivity)
        } finally { BackendStandIn.stop() }
    }
}
