/*
 * Draws a list of option models inside a PlexRoundBox as one top- and start-aligned column,
 * passing each model to OptionItem in list order and putting a horizontally padded divider between
 * neighbouring options.
 */
package com.pelvevan.design_system.molecule.plex_option_list.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.PlexDivider
import com.pelvevan.design_system.atom.PlexRoundBox
import com.pelvevan.design_system.molecule.plex_option_list.models.OptionUIModel

@Composable
fun PlexOptionList(
    modifier: Modifier = Modifier,
    options:List<OptionUIModel>
) {
    // The caller's modifier goes only to the outer box; the inner column gets a plain Modifier.
    PlexRoundBox(modifier = modifier){
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The index is needed to find the last element: with three options, dividers follow
            // indices 0 and 1 only, and an empty list draws an empty column.
            options.forEachIndexed { index, option ->
                OptionItem(option = option)
                // No divider after the last option
                if(index != options.size - 1)
                    PlexDivider(modifier = Modifier.padding(horizontal = AppTheme.spacing.medium))
            }
        }
    }
}
