package com.pelvevan.design_system

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.pelvevan.design_system.atom.CtaButtonDefaults
import com.pelvevan.design_system.atom.HeaderVariants
import com.pelvevan.design_system.atom.PlexCtaButton
import com.pelvevan.design_system.atom.PlexDivider
import com.pelvevan.design_system.atom.PlexHeader
import com.pelvevan.design_system.atom.badge.PlexBadge
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import via.rider.start.AppStart

/** A screen made of design system atoms renders its texts and routes a click to the button. */
@RunWith(AppStart.Runner::class)
class DesignSystemScreenTest {
    private fun View.composeRoot(): ViewRootForTest? = this as? ViewRootForTest
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).composeRoot() } }

    @Test
    fun atomsScreenShowsTextsAndClicks() {
        var booked = false
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            AppTheme {
                Column {
                    PlexHeader(title = "Your ride", textAlign = HeaderVariants.Default)
                    PlexBadge(text = "New")
                    PlexDivider()
                    PlexCtaButton(title = "Book", buttonColors = CtaButtonDefaults.primaryButtonColors(), onClick = { booked = true })
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle()

        val nodes = requireNotNull(activity.window.decorView.composeRoot()).semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
        val labels = nodes.flatMap { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        }
        assertTrue(labels.toString(), "Your ride" in labels && "New" in labels && "Book" in labels)

        nodes.first { "Book" in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
            .config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(booked)
    }
}
