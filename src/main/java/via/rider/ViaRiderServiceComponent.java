/*
 * Joins Hilt's ViewWithFragmentComponent and GeneratedComponent, adding nothing of its own.
 */
package via.rider;

public abstract class ViaRiderServiceComponent implements dagger.hilt.android.components.ViewWithFragmentComponent, dagger.hilt.internal.GeneratedComponent {
}
