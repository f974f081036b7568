/*
 * Describes one option row: a required title and style, plus an optional icon, subtitle, arrow
 * flag and a click callback that defaults to doing nothing.
 */
package com.pelvevan.design_system.molecule.plex_option_list.models

import androidx.annotation.DrawableRes

data class OptionUIModel(
    @DrawableRes val icon: Int? = null,
    val title: String,
    val subTitle: String? = null,
    val style: OptionStyle,
    val showArrow:Boolean = false,
    val callback: () -> Unit = {}
)
