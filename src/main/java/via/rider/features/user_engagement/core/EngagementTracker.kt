/*
 * Gives UserEngagementCore a second name; both refer to one class.
 */
package via.rider.features.user_engagement.core

typealias EngagementTracker = UserEngagementCore
