/*
 * Rebuilds Google Maps MarkerOptions from a JSON object whose snake_case keys match the marker's
 * properties. The object is read whole as a tree. Each property is then read with its own default:
 * position 0,0, centred anchors, zero rotation and z-index, empty title and snippet, not
 * draggable, not flat, and visible.
 */
package via.rider.statemachine.serialization.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;

import via.rider.AppConstants;

/**
 * Deserializes {@link MarkerOptions} from its JSON form.
 */
public class MarkerOptionsDeserializer extends BaseViaDeserializer<MarkerOptions> {

    public MarkerOptionsDeserializer() {
        super(MarkerOptions.class);
    }

    @Override
    public MarkerOptions deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // Reads the entire object into a tree, so keys can be looked up by name in any order.
        JsonNode node = p.getCodec().readTree(p);

        MarkerOptions markerOptions = new MarkerOptions()

            .position(new LatLng(readDouble(node,"latitude", 0),
                readDouble(node,"longitude", 0)))
            .alpha(readFloat(node,"alpha", AppConstants.DEFAULT_SCALE))
            .title(readString(node,"title", ""))
            .anchor(readFloat(node,"anchor_u", 0.5f), readFloat(node,"anchor_v", 0.5f))
            .infoWindowAnchor(readFloat(node,"info_window_anchor_u", 0.5f),
                readFloat(node,"info_window_anchor_v", 0.5f))
            .rotation(readFloat(node,"rotation", 0))
            .zIndex(readFloat(node,"z_index", 0))
            .snippet(readString(node,"snippet", ""))
            .draggable(readBoolean(node,"is_draggable", false))
            .flat(readBoolean(node,"is_flat", false))
            .visible(readBoolean(node,"is_visible", true));

        return markerOptions;
    }
}
