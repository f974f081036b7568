package via.rider.fragments;

import androidx.fragment.app.Fragment;

/**
 * The base of the app's classic fragments (the side menu).
 */
public abstract class BaseFragment extends Fragment {
}
