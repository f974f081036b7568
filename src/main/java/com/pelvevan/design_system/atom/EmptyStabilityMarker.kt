/*
 * Declares an empty class that has no members, state or behavior.
 */
package com.pelvevan.design_system.atom

class EmptyStabilityMarker
