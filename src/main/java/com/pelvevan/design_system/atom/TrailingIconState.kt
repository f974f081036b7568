/*
 * Models a trailing icon slot as two sealed variants, each turning its fields into a composable
 * lambda through content() that the caller places in its layout. Both render an IconButton shifted
 * by a DpOffset and an Icon that is sized first and then padded by the theme's icon padding.
 * ClearIcon requires a click handler, while GeneralLeadingIcon may omit it. Constructors are
 * internal, so instances come only from this module.
 */
package com.pelvevan.design_system.atom

import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import com.pelvevan.design_system.PlexTheme

sealed interface TrailingIconState {

    /**
     * Returning a lambda lets the state be built outside composition and drawn later.
     */
    fun content(): @Composable () -> Unit

    /**
     * Data class equality covers every field, including the onClick reference, so a new handler
     * lambda makes an unequal state.
     */
    data class ClearIcon internal constructor(
        private val clearIcon: Int,
        private val clearIconContentDescription: String?,
        private val clearIconSize: Dp,
        private val clearIconOffset: DpOffset,
        private val onClick: () -> Unit,
    ) : TrailingIconState {
        override fun content(): @Composable () -> Unit = {
            ClearIconButton(clearIcon = this)
        }

        @Composable
        private fun ClearIconButton(clearIcon: ClearIcon) {
            val iconPadding = PlexTheme.dimensions().iconPadding()

            val modifier = Modifier.offset(
                x = clearIcon.clearIconOffset.x,
                y = clearIcon.clearIconOffset.y,
            )

            // The offset moves the whole button, including its touch target, not just the image.
            IconButton(clearIcon.onClick, modifier) {
                ClearIconImage(clearIcon, iconPadding)
            }
        }

        @Composable
        private fun ClearIconImage(
            clearIcon: ClearIcon,
            iconPadding: Dp
        ) {
            // Size is applied before padding, so padding shrinks the drawn image: a 24dp size with
            // 4dp padding leaves 16dp for the painter.
            Icon(
                painter = painterResource(id = clearIcon.clearIcon),
                contentDescription = clearIcon.clearIconContentDescription,
                modifier = Modifier
                    .size(clearIcon.clearIconSize)
                    .padding(iconPadding)
            )
        }
    }

    data class GeneralLeadingIcon internal constructor(
        private val trailingIcon: Int,
        private val trailingIconContentDescription: String?,
        private val trailingIconOffset: DpOffset,
        private val trailingIconOnClick: (() -> Unit)?,
        private val trailingIconSize: Dp,
    ) : TrailingIconState {

        override fun content(): @Composable () -> Unit = {
            GeneralLeadingIconButton(generalLeadingIcon = this)
        }

        /**
         * A missing handler becomes a remembered empty lambda, so the button stays clickable and
         * keeps the same handler across recompositions.
         */
        @Composable
        private fun GeneralLeadingIconButton(generalLeadingIcon: GeneralLeadingIcon) {
            val modifier = Modifier.offset(
                x = generalLeadingIcon.trailingIconOffset.x,
                y = generalLeadingIcon.trailingIconOffset.y,
            )

            // Falls back to a no-op click handler when none is given
            IconButton(generalLeadingIcon.trailingIconOnClick ?: remember { {} }, modifier) {
                GeneralLeadingIconImage(generalLeadingIcon)
            }
        }

        @Composable
        private fun GeneralLeadingIconImage(generalLeadingIcon: GeneralLeadingIcon) {
            val iconPadding = PlexTheme.dimensions().iconPadding()
            Icon(
                painter = painterResource(id = generalLeadingIcon.trailingIcon),
                contentDescription = generalLeadingIcon.trailingIconContentDescription,
                modifier = Modifier
                    .size(generalLeadingIcon.trailingIconSize)
                    .padding(iconPadding)
            )
        }
    }
}
