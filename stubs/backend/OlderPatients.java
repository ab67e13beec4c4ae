// Stand-in for the app's API server (not the real one): the older version's patient pages.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * What the older (1.x) patient screens read. They send patient_id alone (no user_id) and read one
 * flat list "items"; a patient with nothing answers error 1006. The current screens send user_id
 * too and are answered by the patients area (Patients).
 */
public class OlderPatients {

    /** patient/medicalRecord: the consultation tasks ("task") between param doctor_id and patient_id, newest first. */
    public static Routes.Route communications() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                String doctor = Routes.text(params, "doctor_id");
                JsonArray items = new JsonArray();
                for (JsonObject t : Routes.newestFirst(api, Patients.TASKS)) {
                    if (Routes.text(t, "patient_id").equals(Routes.text(params, "patient_id"))
                            && (doctor.equals(Routes.text(t, "doctor_id")) || doctor.equals(Routes.text(t, "expert_id")))) {
                        items.add(t);
                    }
                }
                return flat(items, "没有历史沟通记录");
            }
        };
    }

    /**
     * hospitalMedicalHistoryImage/list, medicalImage/list: for a request without user_id (the 1.x
     * galleries) the patient's images, oldest first, each with its date also under dateField
     * (treat_at, shoot_at); otherwise the current answer, grouped by date.
     */
    public static Routes.Route images(final String collection, final String dateField) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                if (!Routes.text(params, "user_id").isEmpty()) {
                    return Patients.images(collection).handle(params, api);
                }
                JsonArray items = new JsonArray();
                for (JsonObject img : api.store().all(collection)) {
                    if (Routes.text(img, "patient_id").equals(Routes.text(params, "patient_id"))) {
                        img.addProperty(dateField, Routes.text(img, "date"));
                        items.add(img);
                    }
                }
                return flat(items, "暂无图片");
            }
        };
    }

    private static JsonObject flat(JsonArray items, String none) throws ApiError {
        if (items.size() == 0) {
            throw new ApiError(1006, none);
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return answer;
    }
}
