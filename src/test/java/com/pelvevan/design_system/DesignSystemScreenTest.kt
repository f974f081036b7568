/*
 * Renders ConfirmCancelSection inside AppTheme in a bare ComponentActivity under Robolectric,
 * finds the Compose root in the view tree, and reads its merged semantics nodes. It checks that
 * the title, cancel-ride and keep-ride strings are among the labels, then fires the click action
 * on the node labelled with the keep string and expects onCancelChange to have run.
 */
package com.pelvevan.design_system

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import hinwech.neumunster.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import via.rider.features.edit_ride_in_wfr.ui.ConfirmCancelSection
import via.rider.start.AppStart

/** The app's cant-assign screen, built of design system atoms, renders its texts and routes a click. */
@RunWith(AppStart.Runner::class)
class DesignSystemScreenTest {
    /**
     * Depth-first search of the view tree for the first view that is a Compose root; null when
     * there is none.
     */
    private fun View.composeRoot(): ViewRootForTest? = this as? ViewRootForTest
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).composeRoot() } }

    /**
     * A node's labels are its text values followed by its content descriptions; either one missing
     * adds nothing.
     */
    private fun SemanticsNode.labels() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    @Test
    fun cantAssignScreenShowsTextsAndClicks() {
        var kept = false
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            AppTheme { ConfirmCancelSection(onCancelChange = { kept = true }, onCancelRide = {}) }
        }
        // Runs the queued main-thread work so the composition is done before its semantics are
        // read.
        shadowOf(Looper.getMainLooper()).idle()

        // With merging on, child texts are folded into their merging parents, so a clickable node
        // can carry the label of the text inside it.
        val nodes = requireNotNull(activity.window.decorView.composeRoot()).semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
        val labels = nodes.flatMap { it.labels() }
        val keep = activity.getString(R.string.passengersUpdateAssignErrorKeepRideButtonTitle)
        val expected = listOf(R.string.passengersUpdateAssignErrorTitle, R.string.option_cancel_ride).map(activity::getString) + keep
        // The label list is the failure message, showing what was actually found.
        assertTrue(labels.toString(), labels.containsAll(expected))

        // first throws when no clickable node has the keep label; the Boolean the action returns
        // is ignored.
        nodes.first { keep in it.labels() && SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(kept)
    }
}
