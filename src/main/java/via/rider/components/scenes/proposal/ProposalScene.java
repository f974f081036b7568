package via.rider.components.scenes.proposal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.transition.Scene;

import hinwech.neumunster.R;

/**
 * One presentation of the accepted-proposal van info, wrapped in an androidx transition Scene.
 * Both presentations inflate their own layout against the same scene root and expose the same
 * views, so the accepted proposal view can write every value into both and switch between them
 * with a transition.
 */
public abstract class ProposalScene {
    private final Scene scene;
    private final View rootView;

    ProposalScene(@NonNull ViewGroup sceneRoot, @LayoutRes int layoutResId) {
        this.rootView = LayoutInflater.from(sceneRoot.getContext()).inflate(layoutResId, sceneRoot, false);
        this.scene = new Scene(sceneRoot, rootView);
    }

    public Scene getScene() {
        return scene;
    }

    public ImageView getVanImageView() {
        return rootView.findViewById(R.id.ivProposalVanImage);
    }

    public TextView getWaitForRideTextView() {
        return rootView.findViewById(R.id.tvProposalWaitForRide);
    }

    public TextView getVanIdentifierView() {
        return rootView.findViewById(R.id.tvProposalVanIdentifier);
    }

    public TextView getViaCleView() {
        return rootView.findViewById(R.id.tvProposalViaCle);
    }
}
