package via.rider.fragments;

/** Listed on the fragment component; no fragment injects through it yet. */
public interface FragmentInjector {
}
