/*
 * Wraps a LegacyMapViewModel as an ActionCallback, so each WhoAmI passed to call is forwarded,
 * with that stored view model and a null second argument, to the static onWhoAmIResult handler.
 */
package via.rider.viewmodel;

import via.rider.eventbus.event.WhoAmIRequestEvent;
import via.rider.frontend.entity.auth.WhoAmI;
import via.statemachine.utils.ActionCallback;

public final class LegacyMapWhoAmICallback implements ActionCallback<WhoAmI> {
    public final LegacyMapViewModel viewModel;

    public LegacyMapWhoAmICallback(LegacyMapViewModel viewModel, WhoAmIRequestEvent event) {
        this.viewModel = viewModel;
    }

    @Override // via.statemachine.utils.ActionCallback
    public final void call(WhoAmI object) {
        LegacyMapViewModel.onWhoAmIResult(this.viewModel, null, object);
    }
}
