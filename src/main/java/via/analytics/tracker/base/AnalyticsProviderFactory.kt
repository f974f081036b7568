package via.analytics.tracker.base

import kotlinx.coroutines.flow.Flow

/**
 * Supplies the provider that events are dispatched to; a new emission replaces the previous one.
 */
interface AnalyticsProviderFactory {
    fun providerFlow(): Flow<AnalyticsProvider>
}
