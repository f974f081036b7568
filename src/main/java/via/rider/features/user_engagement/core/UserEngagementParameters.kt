package via.rider.features.user_engagement.core

/** The rider's identity as the engagement tools receive it. */
typealias UserEngagementParameters = AnalyticsUserIdentifier
