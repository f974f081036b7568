/*
 * Declares the Dagger component tree for the app and the builder bindings that link its levels.
 * The root installs the builder modules of ActivityRetainedC and ServiceC, ActivityRetainedC
 * installs those of ActivityC and ViewModelC, ActivityC those of FragmentC and ViewC, and
 * FragmentC the one of ViewWithFragmentC. ViewModelC, ViewC, ViewWithFragmentC and ServiceC
 * install none, so they have no children. Each builder module binds a subcomponent's Builder to
 * the matching Hilt builder interface, so a request for that interface yields a builder for this
 * app's subcomponent. builder() returns a builder for a new root, and get() casts the root the
 * running application holds.
 */
package via.rider;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;
import javax.inject.Singleton;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import via.rider.features.authentication.di.AuthenticationNetworkModule;
import via.rider.features.authentication.login.ui.LoginViewModelModules;
import via.rider.features.authentication.jwt.di.JwtDiModule;
import via.rider.features.booking_flow.di.BookingFlowLegacyModule;
import via.rider.features.consent_manager.ConsentStatusRepositoryModule;
import via.rider.features.force_update.di.ForceUpdateModule;
import via.rider.features.home_search_screen.di.HomeSearchModule;
import via.rider.features.proposal.di.ProposalModule;
import via.rider.features.ride_capping.di.RideCappingModule;
import via.rider.features.booking_flow.di.BookingFlowModule;
import via.rider.features.booking_flow.repository.BookingFlowSessionModule;
import via.rider.features.payment_methods.PaymentMethodsModule;
import via.rider.features.poi.di.PoiInternalEntryPoint;
import via.rider.features.recaptcha.WebViewRecaptchaEntryPoint;
import via.rider.features.subservices.module.SubServiceModule;
import via.rider.features.support.di.SupportModule;
import via.rider.features.timeslots.di.TimeslotsModule;
import via.rider.features.im_late.repo.ImLateRepositoryModule;
import via.rider.features.user_engagement.analytics.di.AnalyticsModule;
import via.rider.features.user_engagement.braze.di.BrazeTestConfigurationModule;

/**
 * The application's component graph, in the shape Hilt gives it: this singleton component with the
 * activity-retained, activity, view-model, fragment, view, view-with-fragment and service components
 * below it, each behind the ViaRider*Component class that lists what the app casts it to. Dagger's
 * compiler writes DaggerRiderAppComponent from these declarations and the modules named here.
 */
@Singleton
@Component(modules = {ApplicationContextModule.class, HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class, HiltWrapper_WorkerFactoryModule.class,
        RiderAppComponent.ActivityRetainedCBuilderModule.class, RiderAppComponent.ServiceCBuilderModule.class,
        ApiModule.class, CoroutineScopeModule.class, DebugModule.class, AnalyticsModule.class, BrazeTestConfigurationModule.class,
        JwtDiModule.class, BookingFlowModule.class, BookingFlowSessionModule.class, PaymentMethodsModule.class, PaymentMethodsModule.Providers.class,
        SubServiceModule.class, AppModule.class, ForceUpdateModule.class, RideCappingModule.class, ConsentStatusRepositoryModule.class, HomeSearchModule.class,
        ProposalModule.class, TimeslotsModule.class, AuthenticationNetworkModule.class, BookingFlowLegacyModule.class, SupportModule.class,
        ImLateRepositoryModule.class, via.rider.features.live_activity.di.LiveActivityModule.class, WorkerFactoriesModule.class})
public abstract class RiderAppComponent extends ViaRiderSingletonComponent implements PoiInternalEntryPoint, WebViewRecaptchaEntryPoint, RiderComponent {

    @Component.Builder
    public interface Builder {
        /**
         * ApplicationContextModule holds the application Context and has no no-argument
         * constructor, so Dagger cannot create it; it has to be set here before build(), which
         * otherwise throws.
         */
        Builder applicationContextModule(ApplicationContextModule applicationContextModule);

        RiderAppComponent build();
    }

    /** The builder of the generated DaggerRiderAppComponent, looked up by name so that builds without the processor compile. */
    public static Builder builder() {
        // Class.forName, getMethod and invoke fail with ClassNotFoundException,
        // NoSuchMethodException, IllegalAccessException or InvocationTargetException (for an
        // exception thrown inside builder()), and all of these are ReflectiveOperationException.
        try {
            // The package comes from this class, so the looked-up class must sit in the same
            // package; invoke(null) works because builder() is static.
            return (Builder) Class.forName(RiderAppComponent.class.getPackage().getName() + ".DaggerRiderAppComponent")
                    .getMethod("builder").invoke(null);
        } catch (ReflectiveOperationException e) {
            // Rethrown unchecked with the cause kept, so the failing step still shows in the stack
            // trace.
            throw new IllegalStateException("DaggerRiderAppComponent was not generated", e);
        }
    }

    /** The running application's component. */
    public static RiderAppComponent get() {
        // Throws ClassCastException if generatedComponent() returns a component of any other type.
        return (RiderAppComponent) ViaRiderApplication.getInstance().generatedComponent();
    }

    // Bindings marked @ActivityRetainedScoped get one instance per ActivityRetainedC. The
    // view-model key modules are installed here, while their binding modules go on ViewModelC, its
    // child.
    @ActivityRetainedScoped
    @Subcomponent(modules = {ActivityCBuilderModule.class, ViewModelCBuilderModule.class,
            HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class, HiltWrapper_ActivitySavedStateHandleModule.class,
            HiltViewModelsModule.Keys.class, LoginViewModelModules.KeyModule.class})
    public abstract static class ActivityRetainedC extends ViaRiderFragmentComponent {
        // Extending Hilt's builder interface is what lets ActivityRetainedCBuilderModule bind it;
        // the same holds for each Builder below.
        @Subcomponent.Builder
        interface Builder extends ActivityRetainedComponentBuilder {
        }
    }

    // Bindings marked @ActivityScoped get one instance per ActivityC; FragmentC and ViewC are its
    // children through the first two modules.
    @ActivityScoped
    @Subcomponent(modules = {FragmentCBuilderModule.class, ViewCBuilderModule.class, HiltWrapper_ActivityModule.class,
            HiltWrapper_DefaultViewModelFactories_ActivityModule.class, SupportModule.class})
    public abstract static class ActivityC extends ViaRiderActivityComponent {
        @Subcomponent.Builder
        interface Builder extends ActivityComponentBuilder {
        }
    }

    // Child of ActivityRetainedC with no builder module, so nothing sits below it;
    // @ViewModelScoped bindings are shared only inside one ViewModelC.
    @ViewModelScoped
    @Subcomponent(modules = {HiltWrapper_HiltViewModelFactory_ViewModelModule.class, HiltViewModelsModule.Binds.class, LoginViewModelModules.BindsModule.class, LoginViewModelModules.ProvidesModule.class})
    public abstract static class ViewModelC extends ViaRiderViewWithFragmentComponent {
        @Subcomponent.Builder
        interface Builder extends ViewModelComponentBuilder {
        }
    }

    // Its only module makes ViewWithFragmentC its child, so that component reaches fragment-level
    // bindings as well.
    @FragmentScoped
    @Subcomponent(modules = ViewWithFragmentCBuilderModule.class)
    public abstract static class FragmentC extends ViaRiderViewModelComponent {
        @Subcomponent.Builder
        interface Builder extends FragmentComponentBuilder {
        }
    }

    // Child of ActivityC rather than FragmentC, so its bindings reach activity-level bindings but
    // no fragment-level ones.
    @ViewScoped
    @Subcomponent
    public abstract static class ViewC extends ViaRiderActivityRetainedComponent {
        @Subcomponent.Builder
        interface Builder extends ViewComponentBuilder {
        }
    }

    // Uses @ViewScoped like ViewC; the two sit on different branches, one below FragmentC and one
    // below ActivityC, so the scope is never nested in itself.
    @ViewScoped
    @Subcomponent
    public abstract static class ViewWithFragmentC extends ViaRiderServiceComponent {
        @Subcomponent.Builder
        interface Builder extends ViewWithFragmentComponentBuilder {
        }
    }

    // Child of the root through ServiceCBuilderModule, so besides its own bindings it reaches only
    // singleton ones.
    @ServiceScoped
    @Subcomponent
    public abstract static class ServiceC extends ViaRiderViewComponent {
        @Subcomponent.Builder
        interface Builder extends ServiceComponentBuilder {
        }
    }

    // Listing ActivityRetainedC in subcomponents makes it a child of whichever component installs
    // this module, here the root.
    @Module(subcomponents = ActivityRetainedC.class)
    interface ActivityRetainedCBuilderModule {
        /**
         * Lets a request for ActivityRetainedComponentBuilder be met with the builder Dagger
         * provides for ActivityRetainedC.
         */
        @Binds
        ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
    }

    // Installed on the root, making ServiceC its child.
    @Module(subcomponents = ServiceC.class)
    interface ServiceCBuilderModule {
        @Binds
        ServiceComponentBuilder bind(ServiceC.Builder builder);
    }

    // Installed on ActivityRetainedC, making ActivityC its child.
    @Module(subcomponents = ActivityC.class)
    interface ActivityCBuilderModule {
        @Binds
        ActivityComponentBuilder bind(ActivityC.Builder builder);
    }

    // Installed on ActivityRetainedC, making ViewModelC its child.
    @Module(subcomponents = ViewModelC.class)
    interface ViewModelCBuilderModule {
        @Binds
        ViewModelComponentBuilder bind(ViewModelC.Builder builder);
    }

    // Installed on ActivityC, making FragmentC its child.
    @Module(subcomponents = FragmentC.class)
    interface FragmentCBuilderModule {
        @Binds
        FragmentComponentBuilder bind(FragmentC.Builder builder);
    }

    // Installed on ActivityC, making ViewC its child.
    @Module(subcomponents = ViewC.class)
    interface ViewCBuilderModule {
        @Binds
        ViewComponentBuilder bind(ViewC.Builder builder);
    }

    // Installed on FragmentC, making ViewWithFragmentC its child.
    @Module(subcomponents = ViewWithFragmentC.class)
    interface ViewWithFragmentCBuilderModule {
        @Binds
        ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
    }
}
