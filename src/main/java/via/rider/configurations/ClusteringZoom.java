/*
 * Immutable clustering settings that Jackson builds through the annotated constructor, mapping
 * cluster_distance, min_zoom and max_zoom onto final fields that the getters only return.
 */
package via.rider.configurations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** How map markers cluster: the distance within which they merge, and the zoom range it applies to. */
public class ClusteringZoom implements Serializable {
    private final int clusterDistance;
    private final int minZoom;
    private final int maxZoom;

    /**
     * This creator is needed because the fields are final and there is no no-arg constructor;
     * under Jackson's default settings an absent key arrives as 0.
     */
    @JsonCreator
    public ClusteringZoom(@JsonProperty("cluster_distance") int clusterDistance,
                          @JsonProperty("min_zoom") int minZoom,
                          @JsonProperty("max_zoom") int maxZoom) {
        this.clusterDistance = clusterDistance;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }

    public int getClusterDistance() {
        return clusterDistance;
    }

    public int getMinZoom() {
        return minZoom;
    }

    public int getMaxZoom() {
        return maxZoom;
    }
}
