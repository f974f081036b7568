package via.rider.components.map;

import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionSet;

/**
 * The transition used when the accepted proposal goes back from the van scene to the driver
 * scene: the leaving views fade out first, then the remaining views move to their new bounds and
 * the entering views fade in, one after the other.
 */
public class ProposalSceneTransition extends TransitionSet {

    private static final long DURATION_MS = 300;

    public ProposalSceneTransition() {
        setOrdering(ORDERING_SEQUENTIAL);
        addTransition(new Fade(Fade.OUT))
                .addTransition(new ChangeBounds())
                .addTransition(new Fade(Fade.IN));
        setDuration(DURATION_MS);
    }
}
