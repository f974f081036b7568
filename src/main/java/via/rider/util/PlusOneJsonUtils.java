/*
 * Serializes PlusOneType passenger counts to JSON text. It returns an empty string for a null or
 * empty list, or when a JSONException is thrown.
 */
package via.rider.util;

import androidx.annotation.NonNull;

import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.infra.utils.ListUtils;

public class PlusOneJsonUtils {

    @NonNull
    public static String toJsonObject(@Nullable List<PlusOneType> types) {
        if (ListUtils.isEmpty(types)) {
            return "";
        }
        JSONObject jsonObjects = new JSONObject();
        try {
            for (PlusOneType type : types) {
                jsonObjects.put(type.getTitle(), type.getCurrentPassengersCount());
            }
            return jsonObjects.toString();
        } catch (JSONException exception) {
            return "";
        }
    }

    @NonNull
    public static String toJsonArray(@Nullable List<PlusOneType> types) {
        if (ListUtils.isEmpty(types)) {
            return "";
        }
        JSONArray jsonArray = new JSONArray();
        try {
            for (PlusOneType type : types) {
                JSONObject jsonObjects = new JSONObject();
                jsonObjects.put("id", String.valueOf(type.getId()));
                jsonObjects.put("current_passengers_count", type.getCurrentPassengersCount());
                jsonArray.put(jsonObjects);
            }
            return jsonArray.toString();
        } catch (JSONException exception) {
            return "";
        }
    }
}
