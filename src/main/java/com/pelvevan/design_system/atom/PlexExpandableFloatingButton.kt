/*
 * Draws a floating button that switches between a compact circular icon and a wide pill showing
 * the icon, a label and a trailing icon. The caller's `extended` flag picks the surface shape and
 * drives two AnimatedVisibility blocks with opposite visibility. At rest exactly one layout shows,
 * and when the flag flips they cross-animate horizontally over 300 ms. The button keeps no state
 * of its own and only forwards clicks through onClick, while sizes, colors and elevation come from
 * PlexTheme.
 */
package com.pelvevan.design_system.atom

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.R

/**
 * The opt-in is needed because the Material Surface overload that takes onClick is marked
 * experimental.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun PlexExpandableFloatingButton(
    modifier: Modifier = Modifier,
    icon: @Composable () -> Unit,
    label: String,
    extended:Boolean,
    onClick: () -> Unit
){
    // The full-width box aligned CenterEnd pins the wrap-width button to the trailing edge, so
    // expanding or shrinking grows or shrinks leftward while the right edge stays put.
    Box(contentAlignment = Alignment.CenterEnd, modifier = Modifier.fillMaxWidth()) {
        // This padding sits in the modifier chain before Surface adds its own shape and
        // background, so it acts as outer spacing around the button rather than inset content.
        Surface(
            onClick = onClick,
            modifier = modifier
                .wrapContentWidth()

                .semantics {
                    // The explicit Button role makes accessibility services announce the whole
                    // surface as one button.
                    this.role = Role.Button
                }
                .padding(
                    start = PlexTheme.dimens().horizontal,
                    end = PlexTheme.dimens().horizontal,
                    top = PlexTheme.dimens().vertical,
                    bottom = PlexTheme.dimens().vertical
                ),
            shape = if (extended) RoundedCornerShape(24.dp) else CircleShape,
            color = PlexTheme.colors().surface,
            contentColor = PlexTheme.colors().content,
            elevation = PlexTheme.shapes().elevation,
            content = {
                AnimatedVisibility(visible = extended, enter = expandHorizontally(animationSpec = tween(300)), exit = shrinkHorizontally(animationSpec = tween(300)), content = {
                    Row(
                        modifier = Modifier.height(48.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceEvenly
                    ) {
                        // Every element in the extended row is flanked by spacers of the same
                        // themed width, giving even gaps; the weighted label takes the leftover
                        // width, so SpaceEvenly has nothing extra to spread.
                        Spacer(Modifier.width(PlexTheme.dimens().start))
                        // The accent circle sized by iconBackground frames the icon the same way
                        // the compact state's 32 dp circle does.
                        Box(
                            modifier = Modifier
                                .size(PlexTheme.dimens().iconBackground)
                                .clip(CircleShape)
                                .background(PlexTheme.colors().accent),
                            contentAlignment = Alignment.Center
                        ) {
                            // A fixed 24 dp slot keeps whatever icon composable is passed at one
                            // size in both states.
                            Box(modifier = Modifier.size(24.dp),contentAlignment = Alignment.Center) {
                                icon()
                            }
                        }
                        Spacer(Modifier.width(PlexTheme.dimens().start))

                        // The label is hidden from accessibility services
                        Text(
                            text = label,
                            modifier = Modifier
                                .weight(1f)
                                .semantics(mergeDescendants = true) {
                                    // invisibleToUser drops the label text from the semantics
                                    // tree.
                                    invisibleToUser()
                                },
                            color = PlexTheme.colors().content,
                            style = PlexTheme.typography().body
                        )

                        Spacer(Modifier.width(PlexTheme.dimens().start))
                        // A null contentDescription marks the trailing icon as decorative.
                        Icon(
                            painter = painterResource(R.drawable.ic_trailing),
                            contentDescription = null,
                            modifier = Modifier.size(PlexTheme.dimens().icon),
                            tint = PlexTheme.colors().content
                        )
                        // This closing spacer mirrors the opening one, so the row's outer margins
                        // are equal.
                        Spacer(Modifier.width(PlexTheme.dimens().start))
                    }
                })
                AnimatedVisibility(
                    visible = !extended,
                    enter = expandHorizontally(animationSpec = tween(300)),
                    exit = shrinkHorizontally(animationSpec = tween(300)),
                    content = {
                        Box(
                            modifier = Modifier
                                .padding(8.dp)
                                .size(32.dp)
                                .clip(CircleShape)
                                .background(PlexTheme.colors().accent),
                            contentAlignment = Alignment.Center
                        ) {
                            // The 8 dp padding around a 32 dp circle gives 8 + 32 + 8 = 48 dp,
                            // matching the extended row's 48 dp height. As a result only the width
                            // animates, and the height does not jump.
                            Box(modifier = Modifier.size(24.dp),contentAlignment = Alignment.Center) {
                                // While a transition runs, both branches are composed, so icon()
                                // is briefly invoked twice.
                                icon()
                            }
                        }
                    }
                )
            }
        )
    }

}
