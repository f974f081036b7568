/*
 * Wraps one inflated van-info layout in an androidx transition Scene, so a caller can switch
 * between a popup and a default presentation of the same data. Each subclass inflates its own
 * layout against the shared scene root and passes it to the base constructor, which builds the
 * Scene once. The getters then look up the identifier, photo, plate and ViaCle views inside that
 * layout on every call, so both layouts must define those ids for the getters to return views.
 */
package via.rider.components.scenes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.transition.Scene;

import hinwech.neumunster.R;

/**
 * The base class for the different transition scenes that show van info.
 * The class holds references to the scene and the root view of the scene
 * it's also responsible for binding the views to the scene instance
 */
public abstract class VanInfoScene {
    private final Scene scene;
    private final View rootView;

    /**
     * Constructs the scene instance
     * @param transitionScene the scene root that the rootView belongs to
     * @param rootView the root view of the scene
     */
    VanInfoScene(@NonNull ViewGroup transitionScene, @NonNull View rootView) {
        // Both fields are final and set once, so an instance always refers to the same layout and
        // the same Scene.
        this.rootView = rootView;
        this.scene = new Scene(transitionScene, rootView);
    }

    /**
     * @return van identification text field
     */
    public TextView getIdentifierText() {
        // The view is looked up on every call instead of being cached; findViewById returns null
        // if the inflated layout has no view with this id.
        return rootView.findViewById(R.id.tvVanIdentifier);
    }

    /**
     * @return photo view to set van image
     */
    public ImageView getPhotoView() {
        return rootView.findViewById(R.id.ivVanPhoto);
    }

    /**
     * @return plate number that identifies the van, text field
     */
    public TextView getPlateNumberText() {
        return rootView.findViewById(R.id.tvVanPlateNumber);
    }

    /**
     * @return the ViaCle text field
     */
    public TextView getViaCleText() {
        return rootView.findViewById(R.id.tvViaCle);
    }

    /**
     * @return the scene instance
     */
    public Scene getScene() {
        return scene;
    }


    /**
     * The Scene that is inflated when the van info is shown as a popup
     */
    public static class VanInfoPopupScene extends VanInfoScene {
        public VanInfoPopupScene(@NonNull ViewGroup transitionScene) {
            // attachToRoot is false, so the layout is not added to the root here; the Scene adds
            // it to the root when it is entered.
            super(transitionScene, LayoutInflater.from(transitionScene.getContext()).inflate(R.layout.van_info_popup_scene, transitionScene, false));
        }
    }

    /**
     * The Scene that is inflated when the van info is shown as the default scene
     */
    public static class VanInfoDefaultScene extends VanInfoScene {
        public VanInfoDefaultScene(@NonNull ViewGroup transitionScene) {
            super(transitionScene, LayoutInflater.from(transitionScene.getContext()).inflate(R.layout.van_info_default_scene, transitionScene, false));
        }
    }
}
