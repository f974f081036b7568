/*
 * Hands generated bindings the adapter objects they ask for. Each object is created once, when the
 * component is constructed, and every getter call returns that same instance.
 */
package via.rider.databinding;

import androidx.databinding.DataBindingComponent;

import via.smvvm.BaseViewBindingInterface;

/**
 * The component set as DataBindingUtil's default, handing the bindings one shared instance of
 * each adapter class.
 */
public class AppDataBindingComponent implements DataBindingComponent {
    /**
     * Anonymous with no overridden methods, so only the interface's own behaviour is used.
     */
    private final BaseViewBindingInterface baseViewBindingInterface = new BaseViewBindingInterface() {
    };
    /**
     * The one concrete adapter class, used for animated visibility.
     */
    private final BindingAdapters bindingAdapters = new BindingAdapters();
    private final MapViewBindingInterface mapViewBindingInterface = new MapViewBindingInterface() {
    };

    @Override
    public BaseViewBindingInterface getBaseViewBindingInterface() {
        return baseViewBindingInterface;
    }

    @Override
    public BindingAdapters getBindingAdapters() {
        return bindingAdapters;
    }

    @Override
    public MapViewBindingInterface getMapViewBindingInterface() {
        return mapViewBindingInterface;
    }
}
