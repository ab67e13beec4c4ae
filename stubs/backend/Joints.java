// Stand-in for the app's API server (not the real one): the joint registry's operations.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Joint registry records ("joint_medical": user_id of the doctor, type_id 1 髋 2 膝 3 股, title,
 * created_at, status 0 草稿 1 待审核 2 审核通过 3 审核未通过, the six section states status_userinfo,
 * status_diagnose, status_operation, status_prosthesis, status_complication,
 * status_operation_complication, and the patient's name, sex, age, side (左/右/双侧),
 * operation_time, complication, prosthesis_brand, tourniquet, anesthesia, asa), the record types
 * ("joint_type": type_id, type_title) and reviewer applications ("joint_reviewer_apply").
 * A reviewer is a user with is_joint_reviewer 1; the registry's doctors have is_joint 1.
 */
class Joints {

    static final String MEDICALS = "joint_medical";
    static final String TYPES = "joint_type";
    static final String APPLIES = "joint_reviewer_apply";
    private static final String[] STATUS_TEXT = {"草稿", "待审核", "审核通过", "审核未通过"};
    private static final String[] SECTIONS = {"userinfo", "diagnose", "operation", "prosthesis", "complication", "operation_complication"};
    private static final Pattern DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:\\s+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?");

    static int num(JsonObject r, String field) {
        String v = Routes.text(r, field);
        return v.matches("-?\\d{1,9}") ? Integer.parseInt(v) : 0;
    }

    private static JsonObject user(ApiStandIn api, String userId) {
        JsonObject u = api.store().find(Accounts.USERS, "id", userId);
        return u == null ? new JsonObject() : u;
    }

    private static boolean isReviewer(ApiStandIn api, JsonObject params) {
        return num(user(api, Routes.text(params, "user_id")), "is_joint_reviewer") == 1;
    }

    /** The record joint_medical_history_id, if the user may see it (its doctor or a reviewer). */
    private static JsonObject record(ApiStandIn api, JsonObject params) throws ApiError {
        JsonObject r = api.store().find(MEDICALS, "id", Routes.text(params, "joint_medical_history_id"));
        if (r == null) {
            throw new ApiError("病历不存在");
        }
        if (!Routes.text(r, "user_id").equals(Routes.text(params, "user_id")) && !isReviewer(api, params)) {
            throw new ApiError("无权查看该病历");
        }
        return r;
    }

    /** What the statistics of jointdata/* count: every record for a reviewer, else the user's own. */
    private static List<JsonObject> visible(ApiStandIn api, JsonObject params) {
        return isReviewer(api, params) ? Routes.newestFirst(api, MEDICALS)
                : Lists.where(api, MEDICALS, "user_id", Routes.text(params, "user_id"));
    }

    /** "2024-3-5", "2024-03-05 10:00:00" → "20240305100000"; null when not a date. */
    static String dateKey(String text) {
        Matcher m = DATE.matcher(text);
        if (!m.find()) {
            return null;
        }
        StringBuilder key = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            String part = m.group(i) == null ? "0" : m.group(i);
            key.append(String.format(i == 1 ? "%04d" : "%02d", Integer.parseInt(part)));
        }
        return key.toString();
    }

    private static boolean inRange(String value, String start, String end) {
        String v = dateKey(value), s = dateKey(start), e = dateKey(end);
        return (s == null || (v != null && v.compareTo(s) >= 0)) && (e == null || (v != null && v.compareTo(e) <= 0));
    }

    private static boolean inList(String list, String value, String all) {
        return list.isEmpty() || list.equals(all) || Arrays.asList(list.split("\\s*,\\s*")).contains(value);
    }

    /** Every record kept by the search panel's params (jointnew/*): times, doctor names, states, types. */
    private static List<JsonObject> searched(ApiStandIn api, JsonObject p) {
        List<JsonObject> kept = new ArrayList<JsonObject>();
        for (JsonObject r : Routes.newestFirst(api, MEDICALS)) {
            if (inRange(Routes.text(r, "created_at"), Routes.text(p, "start_time"), Routes.text(p, "end_time"))
                    && inRange(Routes.text(r, "operation_time"), Routes.text(p, "start_time_operation"), Routes.text(p, "end_time_operation"))
                    && inList(Routes.text(p, "doctor_names"), Routes.text(user(api, Routes.text(r, "user_id")), "realname"), "")
                    && inList(Routes.text(p, "status"), Routes.text(r, "status"), "")
                    && inList(Routes.text(p, "type_id"), Routes.text(r, "type_id"), "0")) {
                kept.add(r);
            }
        }
        return kept;
    }

    /** Rows {title, number}: the total first, then per value of the field (blank-title rows part groups). */
    private static JsonArray shareRows(String totalTitle, List<JsonObject> records, String... fields) {
        JsonArray rows = new JsonArray();
        rows.add(row(totalTitle, records.size()));
        for (String field : fields) {
            rows.add(row("", 0));
            Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
            for (JsonObject r : records) {
                String v = Routes.text(r, field).isEmpty() ? "未填写" : Routes.text(r, field);
                counts.put(v, counts.containsKey(v) ? counts.get(v) + 1 : 1);
            }
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                rows.add(row(e.getKey(), e.getValue()));
            }
        }
        return rows;
    }

    private static JsonObject row(String title, int number) {
        JsonObject row = new JsonObject();
        row.addProperty("title", title);
        row.addProperty("number", number);
        return row;
    }

    /** jointMedicalHistory/typeList: the record types, oldest first. */
    static Routes.Route types() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) {
                JsonArray items = new JsonArray();
                for (JsonObject t : api.store().all(TYPES)) {
                    items.add(t);
                }
                JsonObject answer = new JsonObject();
                answer.add("items", items);
                return answer;
            }
        };
    }

    /**
     * jointMedicalHistory/list: the user's records (a reviewer's view of doctor_id's records when
     * given) of type_id, kept by status (a comma list) and kw (in the title); status as its text.
     * Nothing found answers 1006, as the list screen reads it.
     */
    static Routes.Route medicals() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                boolean ofDoctor = !Routes.text(params, "doctor_id").isEmpty() && isReviewer(api, params);
                String owner = Routes.text(params, ofDoctor ? "doctor_id" : "user_id");
                List<JsonObject> kept = new ArrayList<JsonObject>();
                for (JsonObject r : Lists.where(api, MEDICALS, "user_id", owner)) {
                    if (Routes.text(r, "type_id").equals(Routes.text(params, "type_id"))
                            && inList(Routes.text(params, "status"), Routes.text(r, "status"), "")
                            && Routes.text(r, "title").contains(Routes.text(params, "kw"))) {
                        int status = num(r, "status");
                        r.addProperty("joint_medical_history_id", r.get("id").getAsLong());
                        r.addProperty("status", status >= 0 && status < 4 ? STATUS_TEXT[status] : "");
                        kept.add(r);
                    }
                }
                if (kept.isEmpty()) {
                    throw new ApiError(1006, "暂无病历");
                }
                return Lists.page(kept, params);
            }
        };
    }

    /** jointMedicalHistory/info: the user's records counted by state. */
    static Routes.Route counter() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) {
                int[] counts = new int[4];
                for (JsonObject r : Lists.where(api, MEDICALS, "user_id", Routes.text(params, "user_id"))) {
                    int s = num(r, "status");
                    counts[s >= 0 && s < 4 ? s : 0]++;
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("draft", counts[0]);
                answer.addProperty("pending", counts[1]);
                answer.addProperty("approved", counts[2]);
                answer.addProperty("fail", counts[3]);
                return answer;
            }
        };
    }

    /** jointMedicalHistory/detail: the record's title, state and each section's state and edit page. */
    static Routes.Route detail() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject r = record(api, params);
                JsonObject answer = new JsonObject();
                answer.addProperty("title", Routes.text(r, "title"));
                answer.addProperty("status", num(r, "status"));
                for (String section : SECTIONS) {
                    // the app's model reads the prosthesis state under this key
                    String key = section.equals("prosthesis") ? "status_url_prosthesis" : "status_" + section;
                    answer.addProperty(key, num(r, "status_" + section));
                    answer.addProperty("url_" + section, api.getBaseUrl() + "/index.php?r=jointMedicalHistory/edit&joint_medical_history_id="
                            + r.get("id").getAsLong() + "&part=" + section);
                }
                return answer;
            }
        };
    }

    /** jointMedicalHistory/updateStatus: its doctor submits (1) a draft or refused record; a reviewer passes (2) or refuses (3) one under review. */
    static Routes.Route updateStatus() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject r = record(api, params);
                int now = num(r, "status");
                String to = Routes.text(params, "status");
                boolean own = Routes.text(r, "user_id").equals(Routes.text(params, "user_id"));
                boolean allowed = to.equals("1") ? own && (now == 0 || now == 3)
                        : (to.equals("2") || to.equals("3")) && isReviewer(api, params) && now == 1;
                if (!allowed) {
                    throw new ApiError("当前状态不能提交");
                }
                JsonObject change = new JsonObject();
                change.addProperty("status", Integer.parseInt(to));
                api.log("joint record " + r.get("id").getAsLong() + " status " + now + " -> " + to);
                return api.store().update(MEDICALS, r.get("id").getAsLong(), change);
            }
        };
    }

    /** jointMedicalHistory/delete: its doctor deletes a draft. */
    static Routes.Route delete() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject r = record(api, params);
                if (num(r, "status") != 0 || !Routes.text(r, "user_id").equals(Routes.text(params, "user_id"))) {
                    throw new ApiError("只能删除自己的草稿");
                }
                api.store().delete(MEDICALS, r.get("id").getAsLong());
                api.log("joint record deleted: " + r.get("id").getAsLong());
                return new JsonObject();
            }
        };
    }

    /** doctor/jointList: the registry's doctors (is_joint 1) whose name holds kw, with their approved and pending counts. */
    static Routes.Route doctors() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                if (!isReviewer(api, params)) {
                    throw new ApiError("仅审核人可查看");
                }
                List<JsonObject> kept = new ArrayList<JsonObject>();
                for (JsonObject u : Routes.newestFirst(api, Accounts.USERS)) {
                    if (num(u, "is_joint") == 1 && Routes.text(u, "realname").contains(Routes.text(params, "kw"))) {
                        int pending = 0, approved = 0;
                        for (JsonObject r : Lists.where(api, MEDICALS, "user_id", Routes.text(u, "id"))) {
                            pending += num(r, "status") == 1 ? 1 : 0;
                            approved += num(r, "status") == 2 ? 1 : 0;
                        }
                        JsonObject d = new JsonObject();
                        d.addProperty("doctor_id", u.get("id").getAsLong());
                        d.addProperty("realname", Routes.text(u, "realname"));
                        d.addProperty("count_pending", pending);
                        d.addProperty("count_approved", approved);
                        d.addProperty("title", Routes.text(u, "hospital_title"));
                        d.addProperty("sub_title", Routes.text(u, "job_title"));
                        kept.add(d);
                    }
                }
                return Lists.page(kept, params);
            }
        };
    }

    /** jointreviewer/applystate: is_joint_reviewer 3 a reviewer, 2 an application under review, 0 refused (message), 1 none yet. */
    static Routes.Route applyState() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) {
                List<JsonObject> applies = Lists.where(api, APPLIES, "user_id", Routes.text(params, "user_id"));
                JsonObject answer = new JsonObject();
                answer.addProperty("is_joint_reviewer", isReviewer(api, params) ? 3 : applies.isEmpty() ? 1 : num(applies.get(0), "state"));
                answer.addProperty("message", applies.isEmpty() ? "" : Routes.text(applies.get(0), "message"));
                return answer;
            }
        };
    }

    /** jointreviewer/applytext: a new application (name, hospital, department), under review; answers its id. */
    static Routes.Route apply() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                for (String field : new String[]{"name", "hospital", "department"}) {
                    if (Routes.text(params, field).isEmpty()) {
                        throw new ApiError("请填写完整信息");
                    }
                }
                JsonObject a = params.deepCopy();
                a.addProperty("state", 2);
                a.addProperty("img_count", 0);
                a = api.store().add(APPLIES, a);
                api.log("joint reviewer application: " + ApiStandIn.GSON.toJson(a));
                return a;
            }
        };
    }

    /** jointreviewer/applyimg: one uploaded image (kept in "upload") counted on the application id. */
    static Routes.Route applyImage() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject a = api.store().find(APPLIES, "id", Routes.text(params, "id"));
                if (a == null || !Routes.text(a, "user_id").equals(Routes.text(params, "user_id"))) {
                    throw new ApiError("申请不存在");
                }
                JsonObject change = new JsonObject();
                change.addProperty("img_count", num(a, "img_count") + 1);
                return api.store().update(APPLIES, a.get("id").getAsLong(), change);
            }
        };
    }

    /** jointdata/admin: the records counted in all and per type (kuan 1, xi 2, gu 3). */
    static Routes.Route overview() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) {
                List<JsonObject> records = visible(api, params);
                int[] perType = new int[4];
                for (JsonObject r : records) {
                    int t = num(r, "type_id");
                    perType[t > 0 && t < 4 ? t : 0]++;
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("counts", records.size());
                answer.addProperty("kuan", perType[1]);
                answer.addProperty("xi", perType[2]);
                answer.addProperty("gu", perType[3]);
                return answer;
            }
        };
    }

    /** jointdata/jointinfo: the records of type_id, in all, by side and by sex ({"date": rows}). */
    static Routes.Route jointInfo() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) {
                List<JsonObject> kept = new ArrayList<JsonObject>();
                for (JsonObject r : visible(api, params)) {
                    if (Routes.text(r, "type_id").equals(Routes.text(params, "type_id"))) {
                        kept.add(r);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("date", shareRows("病历总数", kept, "side", "sex"));
                return answer;
            }
        };
    }

    /** jointdata/zhixuedai, jiatibrand, mazui, asamazui: the records in all and per value of the field ({"date": rows}). */
    static Routes.Route shares(final String field) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) {
                JsonObject answer = new JsonObject();
                answer.add("date", shareRows("病历总数", visible(api, params), field));
                return answer;
            }
        };
    }

    /** jointnew/search: the names of the registry's doctors ({"info": [{name}]}). */
    static Routes.Route doctorNames() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) {
                JsonArray info = new JsonArray();
                for (JsonObject u : api.store().all(Accounts.USERS)) {
                    if (num(u, "is_joint") == 1 && !Routes.text(u, "realname").isEmpty()) {
                        JsonObject n = new JsonObject();
                        n.addProperty("name", Routes.text(u, "realname"));
                        info.add(n);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("info", info);
                return answer;
            }
        };
    }

    /** jointnew/bflist: the searched records with a complication, a page of {"list": [...]}. */
    static Routes.Route complications() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                List<JsonObject> kept = new ArrayList<JsonObject>();
                for (JsonObject r : searched(api, params)) {
                    if (!Routes.text(r, "complication").isEmpty()) {
                        JsonObject c = new JsonObject();
                        c.addProperty("id", r.get("id").getAsLong());
                        c.addProperty("name", Routes.text(r, "name"));
                        c.addProperty("sex", Routes.text(r, "sex"));
                        c.addProperty("age", Routes.text(r, "age"));
                        c.addProperty("side", Routes.text(r, "side"));
                        int t = num(r, "type_id");
                        c.addProperty("type", t > 0 && t < 4 ? new String[]{"", "髋关节", "膝关节", "股骨头"}[t] : "");
                        c.addProperty("bf_info", Routes.text(r, "complication"));
                        c.addProperty("doc_id", num(r, "user_id"));
                        c.addProperty("doc", Routes.text(user(api, Routes.text(r, "user_id")), "realname"));
                        kept.add(c);
                    }
                }
                JsonObject page = Lists.page(kept, params);
                JsonObject answer = new JsonObject();
                answer.add("list", page.get("items"));
                return answer;
            }
        };
    }

    /** jointnew/jiatibrand: the searched records in all and per prosthesis brand ({"info": rows}). */
    static Routes.Route brands() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) {
                JsonObject answer = new JsonObject();
                answer.add("info", shareRows("病历总数", searched(api, params), "prosthesis_brand"));
                return answer;
            }
        };
    }

    /** jointnew/jointcounts: per type, the searched records on one side (dan), on both (shuang) and the joints replaced (num). */
    static Routes.Route jointCounts() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) {
                int[][] counts = new int[4][2];
                for (JsonObject r : searched(api, params)) {
                    int t = num(r, "type_id");
                    if (t > 0 && t < 4) {
                        counts[t]["双侧".equals(Routes.text(r, "side")) ? 1 : 0]++;
                    }
                }
                JsonObject info = new JsonObject();
                String[] names = {null, "kuan", "xi", "gu"};
                for (int t = 1; t < 4; t++) {
                    JsonObject d = new JsonObject();
                    d.addProperty("dan", counts[t][0]);
                    d.addProperty("shuang", counts[t][1]);
                    d.addProperty("num", counts[t][0] + 2 * counts[t][1]);
                    info.add(names[t], d);
                }
                JsonObject answer = new JsonObject();
                answer.add("info", info);
                return answer;
            }
        };
    }
}
