package via.rider.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.a;
import dagger.hilt.android.internal.managers.g;
import dagger.hilt.internal.c;
import dagger.hilt.internal.e;

/**
 * Base for Hilt-style injection; the cast in injectIfNeeded means a concrete subclass must also be
 * a RiderActivity.
 */
abstract class InjectableActivity2 extends AppCompatActivity implements c {

    /**
     * Volatile so the double-checked read in getComponentManager sees a fully built instance from
     * any thread.
     */
    private volatile a componentManager;
    private final Object componentManagerLock = new Object();

    private boolean injected = false;
    private g savedStateHandleHolder;

    InjectableActivity2() {
        // Registered in the constructor so injection runs when the context becomes available,
        // during super.onCreate and before initSavedStateHolder.
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(final Context context) {
                InjectableActivity2.this.injectIfNeeded();
            }
        });
    }

    private void initSavedStateHolder() {
        // Needs the component manager, so it must run only after super.onCreate.
        savedStateHandleHolder = getComponentManager().b();
        if (savedStateHandleHolder.b()) {
            savedStateHandleHolder.c(getDefaultViewModelCreationExtras());
        }
    }

    @Override
    public final Object S() {
        return getComponentManager().S();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the factory from super; subclasses that override this should keep passing super's
        // factory in.
        return dagger.hilt.android.internal.lifecycle.a.a(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * Returns the generated component manager.
     */
    public final a getComponentManager() {
        // Double-checked locking: createComponentManager runs at most once per instance, and the
        // lock is taken only on first access.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Called at most once, under componentManagerLock; an override must not call
     * getComponentManager.
     */
    protected a createComponentManager() {
        return new a(this);
    }

    protected void injectIfNeeded() {
        // The flag keeps injection to one pass even if the context listener fires again; it is
        // unsynchronized, so calls must stay on one thread.
        if (injected == false) {
            injected = true;
            RiderActivityGeneratedInjector iActivity = (RiderActivityGeneratedInjector) this.S();
            iActivity.injectRiderActivity((RiderActivity) (e.a(this)));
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
        // Null when onDestroy runs without onCreate having reached initSavedStateHolder.
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.a();
        }
    }
}
