package via.rider.components.scenes.proposal;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import hinwech.neumunster.R;

/**
 * The default accepted-proposal scene: the driver info leads and the van image is small.
 */
public class DriverScene extends ProposalScene {
    public DriverScene(@NonNull ViewGroup sceneRoot) {
        super(sceneRoot, R.layout.proposal_driver_scene);
    }
}
