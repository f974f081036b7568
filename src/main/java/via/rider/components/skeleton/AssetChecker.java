/*
 * Reports whether a named file sits at the top level of the app's assets by listing the asset root
 * and matching the name exactly. The name is fixed at construction and is read back through
 * getAssetName, which the check itself uses.
 */
package via.rider.components.skeleton;

import java.io.IOException;
import java.util.Arrays;

import via.rider.ViaRiderApplication;

/**
 * Checks whether the asset that the object was created with exists
 * in the assets folder or not
 */
public class AssetChecker {
    private String assetName;

    /**
     * Constructor with asset name parameter
     * @param assetName name of the asset file
     */
    public AssetChecker(String assetName) {
        this.assetName = assetName;
    }

    /**
     * @return asset file name
     */
    public String getAssetName() {
        return assetName;
    }

    /**
     * Checks for the existence of the asset
     * the return value is set according to the result of the check
     * @return true if the asset exists, or false otherwise
     */
    public boolean isAssetPresent() {
        boolean exists = false;
        try {
            String[] list = ViaRiderApplication.getInstance2()
                    .getResources()
                    .getAssets()
                    .list("");
            // Only the root directory is listed, so a name that includes a subfolder path never
            // matches; a null list also counts as absent.
            if (list != null && Arrays.asList(list).contains(getAssetName())) {
                exists = true;
            }
        } catch (IOException e) {
            // an unreadable asset list counts as a missing asset
        }
        return exists;
    }
}
