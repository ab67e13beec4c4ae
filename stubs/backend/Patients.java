// Stand-in for the app's API server (not the real one): the patients area's own operations.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Patients ("patient": patient_id, realname, sex, age, mobile, note, is_consultation 0 for a
 * consultation patient (group type 1) or 1 for an expert consultation patient (type 2),
 * patient_group_id, doctor_id, expert_id, order_sn), their groups ("patient_group": title,
 * type_id, doctor_id; the default group 0 is always there), consultation tasks ("task"), medical
 * histories ("medical_history") and images ("hospital_image", "medical_image": patient_id, date,
 * note, img_url). A patient is the signed-in user's when its doctor_id or expert_id is user_id.
 */
public class Patients {

    static final String PATIENTS = "patient";
    static final String GROUPS = "patient_group";
    static final String TASKS = "task";

    /** The patient's id: patient_id, else the record id. */
    private static String patientId(JsonObject p) {
        return p.has("patient_id") ? Routes.text(p, "patient_id") : Routes.text(p, "id");
    }

    private static boolean isUsers(JsonObject p, JsonObject params) {
        String user = Routes.text(params, "user_id");
        return user.isEmpty() || user.equals(Routes.text(p, "doctor_id")) || user.equals(Routes.text(p, "expert_id"));
    }

    /** Group type 1 holds is_consultation 0 patients, type 2 is_consultation 1. */
    private static boolean ofType(JsonObject p, String type) {
        return type.isEmpty() || type.equals("" + (Integer.parseInt(Routes.text(p, "is_consultation").isEmpty()
                ? "0" : Routes.text(p, "is_consultation")) + 1));
    }

    private static String groupOf(JsonObject p) {
        return Routes.text(p, "patient_group_id").isEmpty() ? "0" : Routes.text(p, "patient_group_id");
    }

    /** One page (param "page", PAGE_SIZE a page) in the shape ModelItems reads; 2001 empty, 2000 past the end. */
    static JsonObject page(List<JsonObject> kept, JsonObject params) throws ApiError {
        String p = Routes.text(params, "page");
        int page = p.matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(p)) : 1;
        if (kept.isEmpty()) {
            throw new ApiError(2001, "暂无数据");
        } else if ((page - 1) * Routes.PAGE_SIZE >= kept.size()) {
            throw new ApiError(2000, "没有更多数据");
        }
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * Routes.PAGE_SIZE; i < Math.min(kept.size(), page * Routes.PAGE_SIZE); i++) {
            items.add(kept.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        answer.addProperty("count", kept.size());
        answer.addProperty("page_count", (kept.size() + Routes.PAGE_SIZE - 1) / Routes.PAGE_SIZE);
        answer.addProperty("current_page", page);
        return answer;
    }

    /** newpatient/newpatient: the user's patients, by type and patient_group_id, realname containing the text. */
    public static Routes.Route patients() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                List<JsonObject> kept = new ArrayList<JsonObject>();
                String group = Routes.text(params, "patient_group_id");
                for (JsonObject p : Routes.newestFirst(api, PATIENTS)) {
                    if (isUsers(p, params) && ofType(p, Routes.text(params, "type"))
                            && (group.isEmpty() || group.equals(groupOf(p)))
                            && Routes.text(p, "realname").contains(Routes.text(params, "realname"))) {
                        p.addProperty("patient_id", Integer.parseInt(patientId(p)));
                        kept.add(p);
                    }
                }
                return page(kept, params);
            }
        };
    }

    /** newpatient/newlist: the default group then the user's groups of type "type", each with its count of patients. */
    public static Routes.Route groups() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) {
                String type = Routes.text(params, "type");
                Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
                JsonObject first = new JsonObject();
                first.addProperty("patient_group_id", 0);
                first.addProperty("title", "默认分组");
                groups.put("0", first);
                for (JsonObject g : api.store().all(GROUPS)) {
                    if (type.equals(Routes.text(g, "type_id")) && Routes.text(params, "user_id").equals(Routes.text(g, "doctor_id"))) {
                        JsonObject one = new JsonObject();
                        one.addProperty("patient_group_id", g.get("id").getAsLong());
                        one.addProperty("title", Routes.text(g, "title"));
                        groups.put(Routes.text(g, "id"), one);
                    }
                }
                JsonArray items = new JsonArray();
                for (Map.Entry<String, JsonObject> e : groups.entrySet()) {
                    int count = 0;
                    for (JsonObject p : api.store().all(PATIENTS)) {
                        count += isUsers(p, params) && ofType(p, type) && groupOf(p).equals(e.getKey()) ? 1 : 0;
                    }
                    e.getValue().addProperty("count", count);
                    items.add(e.getValue());
                }
                JsonObject answer = new JsonObject();
                answer.add("items", items);
                answer.addProperty("count", items.size());
                answer.addProperty("page_count", 1);
                return answer;
            }
        };
    }

    /** patientGroup/add: a group "title" of type type_id for doctor_id. */
    public static Routes.Route addGroup() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                if (Routes.text(params, "title").isEmpty()) {
                    throw new ApiError("分组名称不能为空");
                }
                JsonObject g = new JsonObject();
                g.addProperty("title", Routes.text(params, "title"));
                g.addProperty("type_id", Routes.text(params, "type_id"));
                g.addProperty("doctor_id", Routes.text(params, "doctor_id"));
                return api.store().add(GROUPS, g);
            }
        };
    }

    private static JsonObject ownGroup(JsonObject params, ApiStandIn api) throws ApiError {
        JsonObject g = api.store().find(GROUPS, "id", Routes.text(params, "patient_group_id"));
        if (g == null || !Routes.text(g, "doctor_id").equals(Routes.text(params, "doctor_id"))) {
            throw new ApiError("分组不存在");
        }
        return g;
    }

    /** patientGroup/update: renames the doctor's group patient_group_id. */
    public static Routes.Route renameGroup() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject fields = new JsonObject();
                fields.addProperty("title", Routes.text(params, "title"));
                return api.store().update(GROUPS, ownGroup(params, api).get("id").getAsLong(), fields);
            }
        };
    }

    /** patientGroup/delete: removes the doctor's group; its patients go back to the default group 0. */
    public static Routes.Route deleteGroup() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject g = ownGroup(params, api);
                for (JsonObject p : api.store().all(PATIENTS)) {
                    if (groupOf(p).equals(Routes.text(g, "id"))) {
                        JsonObject fields = new JsonObject();
                        fields.addProperty("patient_group_id", 0);
                        api.store().update(PATIENTS, p.get("id").getAsLong(), fields);
                    }
                }
                api.store().delete(GROUPS, g.get("id").getAsLong());
                return new JsonObject();
            }
        };
    }

    private static JsonObject patient(JsonObject params, ApiStandIn api) throws ApiError {
        String id = Routes.text(params, "patient_id");
        for (JsonObject p : api.store().all(PATIENTS)) {
            if (patientId(p).equals(id)) {
                p.addProperty("patient_id", Integer.parseInt(id));
                return p;
            }
        }
        throw new ApiError("患者不存在");
    }

    /** patient/info: the patient patient_id, with the names of its doctor and expert (doctor_id, expert_id). */
    public static Routes.Route info() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject p = patient(params, api);
                for (String side : new String[] {"doctor", "expert"}) {
                    if (p.has(side + "_id")) {
                        p.addProperty(side + "_name", Routes.text(Consult.user(api, Routes.text(p, side + "_id")), "realname"));
                    }
                }
                return p;
            }
        };
    }

    /** patient/updateGroup and patient/note: sets the patient's field from the same-named param. */
    public static Routes.Route setField(final String field) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                if (params.get(field) == null) {
                    throw new ApiError("参数错误: " + field);
                }
                JsonObject fields = new JsonObject();
                fields.add(field, params.get(field));
                return api.store().update(PATIENTS, patient(params, api).get("id").getAsLong(), fields);
            }
        };
    }

    /** hospitalMedicalHistoryImage/list, medicalImage/list: the patient's images grouped by date, newest date first. */
    public static Routes.Route images(final String collection) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                Map<String, JsonArray> byDate = new LinkedHashMap<String, JsonArray>();
                List<JsonObject> all = api.store().all(collection);
                java.util.Collections.sort(all, new java.util.Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Routes.text(b, "date").compareTo(Routes.text(a, "date"));
                    }
                });
                for (JsonObject img : all) {
                    if (Routes.text(img, "patient_id").equals(Routes.text(params, "patient_id"))) {
                        if (!byDate.containsKey(Routes.text(img, "date"))) {
                            byDate.put(Routes.text(img, "date"), new JsonArray());
                        }
                        byDate.get(Routes.text(img, "date")).add(img);
                    }
                }
                List<JsonObject> groups = new ArrayList<JsonObject>();
                for (Map.Entry<String, JsonArray> e : byDate.entrySet()) {
                    JsonObject g = new JsonObject();
                    g.addProperty("time", e.getKey());
                    g.add("images", e.getValue());
                    groups.add(g);
                }
                return page(groups, new JsonObject());
            }
        };
    }

    /** doctorupload/upload, doctorupload/image: the file this request uploaded becomes the patient's image. */
    public static Routes.Route upload(final String collection) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                patient(params, api);
                JsonObject img = new JsonObject();
                img.addProperty("patient_id", Routes.text(params, "patient_id"));
                img.addProperty("note", Routes.text(params, "note"));
                img.addProperty("date", Routes.text(params, "date"));
                img.addProperty("img_url", Routes.text(Publish.uploadImage().handle(params, api).getAsJsonObject(), "img_url"));
                return api.store().add(collection, img);
            }
        };
    }

    /** task/consultlist: the first three of the user's tasks, newest first, with count of them all. */
    public static Routes.Route firstTasks() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject answer = page(tasks(params, api), new JsonObject());
                JsonArray three = new JsonArray();
                for (int i = 0; i < Math.min(3, answer.getAsJsonArray("items").size()); i++) {
                    three.add(answer.getAsJsonArray("items").get(i));
                }
                answer.add("items", three);
                return answer;
            }
        };
    }

    /** task/morelist: the user's tasks, paged. */
    public static Routes.Route moreTasks() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                return page(tasks(params, api), params);
            }
        };
    }

    private static List<JsonObject> tasks(JsonObject params, ApiStandIn api) {
        List<JsonObject> kept = new ArrayList<JsonObject>();
        for (JsonObject t : Routes.newestFirst(api, TASKS)) {
            if (isUsers(t, params)) {
                kept.add(t);
            }
        }
        return kept;
    }

    /** three_Four_Homepage/consultConsultation: the user's consultation (consult_num) and expert consultation (consultation_num) tasks. */
    public static Routes.Route taskCounts() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) {
                int consult = 0;
                int consultation = 0;
                for (JsonObject t : tasks(params, api)) {
                    if ("0".equals(Routes.text(t, "is_consultation"))) {
                        consult++;
                    } else {
                        consultation++;
                    }
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("consult_num", consult);
                answer.addProperty("consultation_num", consultation);
                return answer;
            }
        };
    }
}
