package via.rider;

/**
 * Declares no members; it combines Hilt's ActivityRetainedComponent with the activity component
 * builder and retained lifecycle entry points, so casts to those types succeed.
 */
public abstract class ViaRiderFragmentComponent implements dagger.hilt.android.components.ActivityRetainedComponent,
        dagger.hilt.android.internal.managers.ActivityComponentManager.ActivityComponentBuilderEntryPoint, dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
        dagger.hilt.internal.GeneratedComponent {
}
