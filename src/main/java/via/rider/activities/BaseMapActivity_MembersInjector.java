/*
 * Dagger MembersInjector that fills BaseMapActivity's getPolygonsUseCase field: each injectMembers
 * call takes one instance from the provider and writes it through the static helper.
 */
package via.rider.activities;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.rider.features.service_area.usecase.GetPolygonsUseCase;

public final class BaseMapActivity_MembersInjector implements MembersInjector<BaseMapActivity> {
    private final Provider<GetPolygonsUseCase> getPolygonsUseCaseProvider;

    public BaseMapActivity_MembersInjector(Provider<GetPolygonsUseCase> getPolygonsUseCaseProvider) {
        this.getPolygonsUseCaseProvider = getPolygonsUseCaseProvider;
    }

    @Override
    public void injectMembers(BaseMapActivity instance) {
        injectGetPolygonsUseCase(instance, getPolygonsUseCaseProvider.get());
    }

    /**
     * Writes the protected field directly, which works because both classes share the package.
     */
    public static void injectGetPolygonsUseCase(BaseMapActivity instance, GetPolygonsUseCase getPolygonsUseCase) {
        instance.getPolygonsUseCase = getPolygonsUseCase;
    }
}
