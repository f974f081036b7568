package via.rider.features.authentication

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import hinwech.neumunster.R
import java.io.File
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import dagger.Lazy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import via.rider.activities.MapActivityKt
import via.rider.backend.BackendStandIn
import via.rider.account.AccountRepository
import via.rider.features.authentication.domain.GetUserIdUseCase
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase
import via.rider.features.authentication.jwt.data.JwtRepositoryImpl
import via.rider.features.authentication.jwt.data.local.JwtStorage
import via.rider.features.authentication.jwt.data.platform.JwtTokenDecoder
import via.rider.features.authentication.jwt.domain.CalculateTokenRefreshTimeRangeMillisUseCase
import via.rider.features.authentication.jwt.domain.IsJwtFeatureEnabledUseCase
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.flexity_reader.data.local.FlexityReaderConfigLocalDataSource
import via.rider.features.flexity_reader.domain.FlexityReaderConfigRepository
import via.rider.features.flexity_reader.domain.ReadFeatureToggleUseCase
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.start.AppStart
import via.rider.start.HomeMapTest

/** Login state: logged out, then the identity of a login response is stored and the rider is logged in, and logout clears it. */
@RunWith(AppStart.Runner::class)
class LoginStateTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun loginResponseLogsInAndLogoutClears() {
        val accountRepository = AccountRepository(context)
        val decoder = JwtTokenDecoder()
        val flexity = FlexityReaderConfigRepository(Lazy { error("offline") }, FlexityReaderConfigLocalDataSource(context))
        val jwtEnabled = IsJwtFeatureEnabledUseCase(ReadFeatureToggleUseCase(flexity))
        val jwtRepository = JwtRepositoryImpl(
            JwtStorage(context.getSharedPreferences("via.rider.storage.CREDENTIALS", Context.MODE_PRIVATE)),
            CalculateTokenRefreshTimeRangeMillisUseCase(decoder), jwtEnabled, Lazy { error("offline") }, decoder
        )
        val isJwtAuthenticated = IsUserJwtAuthenticatedUseCase(jwtRepository, jwtEnabled)
        val isAuthenticated = IsUserAuthenticatedUseCase(isJwtAuthenticated, accountRepository)
        val userId = GetUserIdUseCase(jwtRepository, isJwtAuthenticated, accountRepository)
        assertFalse(isAuthenticated.isAuthenticated())
        assertNull(userId.getUserId())

        val response = ObjectMapper().registerKotlinModule().readTree(
            """{"my_identity":{"account_type":"RIDER","id":42,"auth_token":"token-42"},"message":null,"rider_tokens":null}"""
        )
        val whoAmI = ObjectMapper().registerKotlinModule().treeToValue(response["my_identity"], WhoAmI::class.java)
        accountRepository.saveCredentials(whoAmI.id!!, whoAmI.authToken)
        jwtRepository.saveRiderTokens(null)

        assertTrue(isAuthenticated.isAuthenticated())
        assertEquals("42", userId.getUserId())

        // Logout drops the stored account and the JWT tokens.
        accountRepository.drop()
        jwtRepository.clear()
        assertFalse(isAuthenticated.isAuthenticated())
        assertNull(userId.getUserId())
    }

    /** A logged-in rider opening the app sees the launch splash over the map, the service's logo on its colour, while the start-up data loads. */
    @Test
    fun launchSplashShowsServiceLogo() {
        BackendStandIn.start()
        try {
            HomeMapTest.openHomeMap()
            val map = Robolectric.buildActivity(MapActivityKt::class.java, context.packageManager.getLaunchIntentForPackage(context.packageName)).setup().get()
            val overlay = map.findViewById<View>(R.id.splashOverlayContainer)
            fun logo(view: View): Boolean = view is ImageView && view.drawable != null || view is ViewGroup && (0 until view.childCount).any { logo(view.getChildAt(it)) }
            assertTrue(overlay.isShown && logo(overlay))
        } finally {
            BackendStandIn.stop()
        }
    }

    /** "Yes" on the map's "Are you sure you want to leave?" after a login leaves the app: the login screen did not stay under the map. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun leavingTheMapAfterLoginLeavesTheApp() {
        System.setProperty("app.actions", "wait:2000;tap:btnGetStarted;wait:1000;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;tap:toolbar_button;wait:5000;back;wait:1000;tapText:Yes;wait:2000")
        try { AppStart().start() } finally { System.clearProperty("app.actions") }
        val views = File("target/app-start/views.txt").readText()
        assertTrue(views, views.startsWith("activity " + MapActivityKt::class.java.name))
    }

    /** A typed wrong password is cleared by the refusal's OK each time: after the second refusal the password field shows nothing either. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun eachRefusedPasswordIsCleared() {
        val login = "tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView"
        val refused = "click:toolbar_button;wait:The email or password is not correct;click:btnPositive;wait:1000"
        System.setProperty("app.actions", "wait:2000;$login=secret1;click:toolbar_button;wait:Where to?;open:via.rider.activities.ProfileActivity;tapText:Log out;" +
            "$login=wrong1;$refused;type:passwordLoginView=wrong2;$refused")
        try { AppStart().start() } finally { System.clearProperty("app.actions") }
        val views = File("target/app-start/views.txt").readLines().map { it.trim() }
        val password = views.indexOfFirst { "#passwordLoginView" in it }
        assertEquals(views.joinToString("\n"), listOf("compose \"Password\""), views.drop(password + 1).takeWhile { "#" !in it }.filter { it.startsWith("compose") }.map { it.substringBefore(" @") })
    }

    /** Logout drops the home search's pickup, drop-off and queries: logged in again, the map does not search the old destination again. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun logoutClearsTheHomeSearch() {
        val login = "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;click:toolbar_button;wait:5000"
        System.setProperty("app.actions", "$login;drag:40.7306,-73.9866;wait:5000;tap:btnSetPickup;wait:5000;tapText:Where to?;wait:2000;type:drawerContainer=Harbour Road 12;wait:3000;" +
            "tapText:Harbour Road 12@1;wait:6000;open:via.rider.activities.ProfileActivity;wait:3000;tapText:Log out;wait:8000;$login;wait:3000")
        try { AppStart().start() } finally { System.clearProperty("app.actions") }
        val requests = BackendStandIn.requests.toList().let { it.drop(it.indexOfLast { r -> "/account/logout" in r }) }
        assertTrue(requests.joinToString("\n"), requests.any { "/account/rider/login" in it } && requests.none { "/geocoding-service/search" in it })
    }

    /** Logged in again after a logout, the home map shows its collapsed search card ("Where to?" under the pickup), not the search full screen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun reloginShowsTheHomeSearchCard() {
        val login = "tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;click:toolbar_button;wait:Where to?"
        System.setProperty("app.actions", "$login;open:via.rider.activities.ProfileActivity;tapText:Log out;$login;wait:Plan your trip")
        try { AppStart().start() } finally { System.clearProperty("app.actions") }
        val views = File("target/app-start/views.txt").readText()
        assertFalse(views, "Set on map" in views)
    }

    /** A destination chosen (its proposal shown) before the logout: logged in again, the home map shows its search card, not the search full screen on the destination. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun reloginAfterAProposalShowsTheHomeSearchCard() {
        val login = "tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;click:toolbar_button;wait:Where to?"
        System.setProperty("app.actions", "$login;tapText:Where to?;type:drawerContainer=Harbour Road 12;tapText:Harbour Road 12@1;wait:Book;" +
            "open:via.rider.activities.ProfileActivity;tapText:Log out;$login;wait:Plan your trip")
        try { AppStart().start() } finally { System.clearProperty("app.actions") }
        val views = File("target/app-start/views.txt").readText()
        assertFalse(views, "Set on map" in views)
    }
}
