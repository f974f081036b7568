package via.rider;

/**
 * Implements only library interfaces. No app injectors are attached to this component.
 */
public abstract class ViaRiderFragmentComponent implements dagger.hilt.android.components.b,
        dagger.hilt.android.internal.managers.a.a_2, dagger.hilt.android.internal.managers.b.d,
        dagger.hilt.internal.a {
}
