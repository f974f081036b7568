/*
 * Declares nothing itself; it joins Hilt's ViewComponent with the components-view, time-picker and
 * drawer injectors, so casts to any of those interfaces succeed.
 */
package via.rider;

import via.rider.components.components.ComponentsViewInjector;
import via.rider.components.timepicker.TimePickerInjector;
import via.rider.features.common.drawer.DrawerInjector;

public abstract class ViaRiderActivityRetainedComponent implements dagger.hilt.android.components.ViewComponent,
        dagger.hilt.internal.GeneratedComponent, ComponentsViewInjector, TimePickerInjector, DrawerInjector {
}
