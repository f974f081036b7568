package via.rider.activities;

import dagger.MembersInjector;

import via.rider.features.service_area.usecase.GetPolygonsUseCase;

/**
 * Sets the use case getServiceBounds runs when no service area is cached.
 */
public final class BaseMapActivity_MembersInjector implements MembersInjector<BaseMapActivity> {
    public static void injectGetPolygonsUseCase(BaseMapActivity instance, GetPolygonsUseCase getPolygonsUseCase) {
        instance.getPolygonsUseCase = getPolygonsUseCase;
    }
}
