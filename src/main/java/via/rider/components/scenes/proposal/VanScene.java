package via.rider.components.scenes.proposal;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import hinwech.neumunster.R;

/**
 * The expanded accepted-proposal scene shown with the scan popup: the van image leads.
 */
public class VanScene extends ProposalScene {
    public VanScene(@NonNull ViewGroup sceneRoot) {
        super(sceneRoot, R.layout.proposal_van_scene);
    }
}
