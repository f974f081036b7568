/*
 * Wraps a LegacyMapViewModel as an ActionCallback, so each WhoAmI passed to call is forwarded,
 * with that stored view model and a null second argument, to the static onSessionWhoAmIResult
 * handler.
 */
package via.rider.viewmodel;

import via.rider.eventbus.event.SessionRequestEvent;
import via.rider.frontend.entity.auth.WhoAmI;
import via.statemachine.utils.ActionCallback;

public final class LegacyMapSessionCallback implements ActionCallback<WhoAmI> {
    public final LegacyMapViewModel viewModel;

    public LegacyMapSessionCallback(LegacyMapViewModel viewModel, SessionRequestEvent event) {
        this.viewModel = viewModel;
    }

    @Override // via.statemachine.utils.ActionCallback
    public final void call(WhoAmI object) {
        LegacyMapViewModel.onSessionWhoAmIResult(this.viewModel, null, object);
    }
}
