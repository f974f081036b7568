package com.pelvevan.design_system.atom.badge

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Minimum height of a badge segment. */
enum class BadgeHeight(val value: Dp) { SMALL(16.dp), DEFAULT(20.dp), TALL(24.dp) }

enum class PlexBadgeStyle { SOLID, OUTLINE }
