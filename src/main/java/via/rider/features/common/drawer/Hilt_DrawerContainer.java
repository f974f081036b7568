package via.rider.features.common.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * The Hilt base of the @AndroidEntryPoint DrawerContainer, as Hilt's Gradle plugin would make it: the view's members
 * are injected through the view component when it is created.
 */
public abstract class Hilt_DrawerContainer extends FrameLayout implements GeneratedComponentManagerHolder {
    private ViewComponentManager componentManager;

    private boolean injected;

    Hilt_DrawerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inject();
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public final ViewComponentManager componentManager() {
        if (componentManager == null) {
            componentManager = new ViewComponentManager(this, false);
        }
        return componentManager;
    }

    protected void inject() {
        if (!injected && !isInEditMode()) {
            injected = true;
            ((DrawerInjector) generatedComponent()).injectDrawerContainer(UnsafeCasts.<DrawerContainer>unsafeCast(this));
        }
    }
}
