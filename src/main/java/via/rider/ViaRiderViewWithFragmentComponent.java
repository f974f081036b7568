/*
 * Joins Hilt's ViewModelComponent with the view model factories entry point, declaring nothing
 * itself.
 */
package via.rider;

public abstract class ViaRiderViewWithFragmentComponent implements dagger.hilt.android.components.ViewModelComponent,
        dagger.hilt.android.internal.lifecycle.HiltViewModelFactory.ViewModelFactoriesEntryPoint, dagger.hilt.internal.GeneratedComponent {
}
