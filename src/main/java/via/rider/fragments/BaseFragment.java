package via.rider.fragments;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * The base of the app's classic fragments (the side menu): injects NavigationDrawerFragment's members through the
 * fragment component once it is attached to its (injected) activity.
 */
public abstract class BaseFragment extends Fragment implements GeneratedComponentManagerHolder {
    private FragmentComponentManager componentManager;
    private boolean injected = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (!injected) {
            injected = true;
            ((FragmentInjector) generatedComponent()).injectNavigationDrawerFragment((NavigationDrawerFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final FragmentComponentManager componentManager() {
        if (componentManager == null) {
            componentManager = new FragmentComponentManager(this);
        }
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }
}
