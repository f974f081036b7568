/*
 * Base activity that connects a Hilt activity component to RiderActivity. The constructor
 * registers a context-available listener, which runs a one-time member injection during the base
 * onCreate. The component manager is created lazily and shared through double-checked locking.
 * onCreate and onDestroy bind and clear the saved-state handle holder, and the default view-model
 * factory is routed through the component so that injected view models can be built.
 */
package via.rider.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

abstract class RiderActivityInjector extends AppCompatActivity implements GeneratedComponentManagerHolder {

    /**
     * volatile so that the unlocked first null check in getComponentManager sees a manager that
     * another thread has fully built and published.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object componentManagerLock = new Object();

    /**
     * Guards injectIfNeeded so that members are injected only once, even if the context listener
     * fires again.
     */
    private boolean injected = false;
    private SavedStateHandleHolder savedStateHandleHolder;

    RiderActivityInjector() {
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(final Context context) {
                RiderActivityInjector.this.injectIfNeeded();
            }
        });
    }

    /**
     * Runs after super.onCreate, when the injection step has already created the component
     * manager; a holder reporting itself invalid is seeded with the default creation extras so
     * saved-state handles can be built.
     */
    private void initSavedStateHolder() {
        savedStateHandleHolder = getComponentManager().getSavedStateHandleHolder();
        if (savedStateHandleHolder.isInvalid()) {
            savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
        }
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final ActivityComponentManager componentManager() {
        return getComponentManager();
    }

    /**
     * Returns the generated component manager.
     */
    public final ActivityComponentManager getComponentManager() {
        // Double-checked locking: only the first caller creates the manager, and later calls skip
        // the lock entirely.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    protected void injectIfNeeded() {
        if (injected == false) {
            injected = true;
            // Both casts assume that the generated component implements
            // RiderActivityGeneratedInjector and that this object is a RiderActivity; otherwise a
            // ClassCastException is thrown.
            RiderActivityGeneratedInjector iActivity = (RiderActivityGeneratedInjector) this.generatedComponent();
            iActivity.injectRiderActivity((RiderActivity) (UnsafeCasts.unsafeCast(this)));
        }
    }

    @CallSuper
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSavedStateHolder();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The holder is null when onCreate never reached initSavedStateHolder, so this check
        // avoids a NullPointerException on teardown.
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }
}
