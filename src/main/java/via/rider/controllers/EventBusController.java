/*
 * Base for controllers using the application's shared greenrobot EventBus: subclasses opt in by
 * overriding usesEventBus to return true, otherwise registration calls do nothing. A registration
 * failure is logged instead of thrown.
 */
package via.rider.controllers;

import org.greenrobot.eventbus.EventBusException;

import via.rider.ViaRiderApplication;
import via.rider.infra.exception.ExceptionHandlerWrapper;

public class EventBusController {

    protected boolean usesEventBus() {
        return false;
    }

    public void refreshEventBus() {
        unregisterEventBus();
        registerEventBus();
    }

    public void registerEventBus() {
        if (usesEventBus()) {
            try {
                ViaRiderApplication.getInstance().getEventBus().register(this);
            } catch (EventBusException e) {
                ExceptionHandlerWrapper.getInstance().logException(e);
            }
        }
    }

    public void unregisterEventBus() {
        if (usesEventBus()) {
            ViaRiderApplication.getInstance().getEventBus().unregister(this);
        }
    }

}
