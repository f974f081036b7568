package via.rider.activities

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import hinwech.neumunster.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import via.rider.account.data_manager.AccountManager
import via.rider.backend.BackendStandIn
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.text.AnnotatedString
import via.rider.start.AppStart
import via.rider.start.HomeMapTest
import via.rider.model.NavigationDrawerItem
import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.shadows.ShadowDialog
import via.rider.account.AccountRepository
import via.rider.activities.concessions.ConcessionsActivity
import via.rider.features.share.SpreadTheLoveActivity
import java.io.File
import org.junit.Assert.assertTrue
import org.robolectric.annotation.GraphicsMode

/** The account screens a rider reaches from the side menu show and change what the backend holds for them. */
@RunWith(AppStart.Runner::class)
class AccountScreensTest {
    /**
     * The profile from the side menu: the rider's profiles listed; the name row edits the name (an email rider has no phone);
     * the password field takes a tap and the password changes only with the right current one; the delete link asks first and sends the request; logout returns
     * to the launcher with the credentials gone.
     */
    @Test
    fun profileFromSideMenuEditsNameChangesPasswordDeletesAndLogsOut() {
        BackendStandIn.start()
        try {
            val map = HomeMapTest.openHomeMap()
            map.onMenuItemSelected(NavigationDrawerItem.EDIT_PROFILE, null)
            val profile = open<ProfileActivity>(map)
            assertEquals("rider@example.com", profile.findViewById<TextView>(R.id.tvEmail).text.toString())
            assertEquals(1, profile.findViewById<RecyclerView>(R.id.rvProfiles).adapter!!.itemCount)

            profile.findViewById<View>(R.id.llName).performClick()
            val edit = open<EditAccountInfoActivity>(profile)
            type(edit.findViewById(R.id.firstNameView), "Jane")
            edit.findViewById<View>(R.id.btnAction).performClick()
            awaitMain { edit.isFinishing }
            assertEquals("Jane", AccountManager.get().getData().accountResponse?.riderAccount?.riderProfile?.name?.firstName)

            profile.findViewById<View>(R.id.change_password_link).performClick()
            val password = open<ChangePasswordActivity>(profile)
            // The rider's finger on a password field focuses it, as on any edit field.
            val newPassword = password.findViewById<View>(R.id.etNewPassword)
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { MotionEvent.obtain(0, 0, it, 10f, 10f, 0).apply { newPassword.dispatchTouchEvent(this) }.recycle() }
            assertTrue(newPassword.isFocused)
            for ((current, shown) in listOf("wrong1" to "The current password is not correct", "secret1" to "Your password was changed")) {
                password.findViewById<TextView>(R.id.etCurrentPassword).text = current
                password.findViewById<TextView>(R.id.etNewPassword).text = "secret22"
                password.findViewById<View>(R.id.tvNext).performClick()
                awaitMain { dialogText() == shown }
                assertEquals(shown, dialogText())
                ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPositive).performClick()
            }

            profile.findViewById<View>(R.id.tvDeleteAccount).performClick()
            for (shown in listOf("Your profile, payment methods and ride credit will be deleted.", "Your account and its data will be deleted within 30 days.")) {
                awaitMain { dialogText(R.id.tvMessage) == shown }
                assertEquals(shown, dialogText(R.id.tvMessage))
                ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPositive).performClick()
            }

            profile.findViewById<View>(R.id.btnLogout).performClick()
            awaitMain { shadowOf(profile).peekNextStartedActivity()?.hasCategory(Intent.CATEGORY_LAUNCHER) == true }
            assertFalse(AccountRepository(profile).getCredentials().isPresent)
        } finally {
            BackendStandIn.stop()
        }
    }

    /** Share from the side menu: the backend's message and the rider's referral code, which the share button hands to the share sheet. */
    @Test
    fun shareFromSideMenuSendsBackendsMessageWithReferralCode() {
        BackendStandIn.start()
        try {
            val map = HomeMapTest.openHomeMap()
            map.onMenuItemSelected(NavigationDrawerItem.SHARE, null)
            val share = open<SpreadTheLoveActivity>(map)
            val message = "Ride with me: use my code RIDER1001 for 5.00 off your first ride."
            awaitMain { share.findViewById<TextView>(R.id.tvScreenSubTitle).text.toString() == message }
            assertEquals(message, share.findViewById<TextView>(R.id.tvScreenSubTitle).text.toString())
            share.findViewById<View>(R.id.share_btn).performClick()
            val sheet = shadowOf(share).nextStartedActivity
            assertEquals(message, sheet.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        } finally {
            BackendStandIn.stop()
        }
    }

    /** Concessions from the side menu list the backend's; switching the wheelchair-accessible vehicle on is saved there. */
    @Test
    fun concessionsFromSideMenuSaveTheSwitchedOne() {
        BackendStandIn.start()
        try {
            val map = HomeMapTest.openHomeMap()
            map.onMenuItemSelected(NavigationDrawerItem.CONCESSION_VISUALIZATION, null)
            val concessions = open<ConcessionsActivity>(map)
            val list = concessions.findViewById<RecyclerView>(R.id.concessionsRecyclerView)
            awaitMain { list.adapter!!.itemCount == 2 && list.getChildAt(0) != null }
            // The rider's finger on the switch (the list acts on a pressed switch only).
            val switch = list.getChildAt(0).findViewById<View>(R.id.switchConcession)
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { MotionEvent.obtain(0, 0, it, 10f, 10f, 0).apply { switch.dispatchTouchEvent(this) }.recycle() }
            awaitMain { dialogText() == "Your settings were saved" }
            assertEquals("Your settings were saved", dialogText())
        } finally {
            BackendStandIn.stop()
        }
    }

    /** The photo from the profile's avatar: with the camera allowed, a picture from the library is cropped and kept (the avatar then offers to delete it). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun profilePhotoFromLibraryIsKept() {
        System.setProperty("app.actions", "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;click:toolbar_button;wait:5000;" +
            "tap:menuDrawer;wait:1000;tapText:Profile;wait:3000;tap:ivAvatar;wait:1000;grant:android.permission.CAMERA;wait:1000;tapText:Choose from library;wait:1000;" +
            "pick:src/main/res/drawable/ic_pin_my_location_big.png;wait:4000;tap:ivAvatar;wait:1000")
        try { AppStart().start() } finally { System.clearProperty("app.actions") }
        val views = File("target/app-start/views.txt").readText()
        assertTrue(views, views.startsWith("activity " + ProfileActivity::class.java.name) && "\"Delete photo\"" in views)
    }

    private inline fun <reified T : Activity> open(from: Activity): T {
        awaitMain { shadowOf(from).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(T::class.java, shadowOf(from).nextStartedActivity).setup().get()
    }

    /** Types into the Compose text field inside the view, as the keyboard does (the field's SetText action). */
    private fun type(field: ViewGroup, text: String) {
        fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }
        nodes((field.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode)
            .first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
    }

    private fun dialogText(id: Int = R.id.tvDialogMessage): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(id)?.text?.toString()

    private fun awaitMain(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(100)
        }
    }
}
