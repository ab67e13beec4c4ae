// Stand-in for the app's API server (not the real one): the follow-up routes (medical records,
// their follow-up plan, adverse events).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * Collections: "wc_user" (a doctor's medical records: patient, prosthesis, and "datas", the plan of
 * follow-up periods), "wc_treatment" ({title, diagnoses:[{id,title}], periods:[{title,month}]}),
 * "wc_brand" ({title, arr:[systems]}), "wc_complication", "wc_banner" ({img,url}), "wc_adverse".
 */
class FollowUp {

    static final String MEDICAL = "wc_user";
    static final String ADVERSE = "wc_adverse";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /** The record as ModelFollowUpMedical reads it: its id as wc_user_id, the plan's counts and next date. */
    static JsonObject medical(JsonObject r) {
        JsonObject m = r.deepCopy();
        m.addProperty("wc_user_id", r.get("id").getAsLong());
        JsonArray datas = r.has("datas") ? r.getAsJsonArray("datas") : new JsonArray();
        int over = 0;
        String next = "";
        for (JsonElement e : datas) {
            JsonObject period = e.getAsJsonObject();
            if (Routes.text(period, "the_over").equals("1")) {
                over++;
            } else if (next.isEmpty()) {
                next = Routes.text(period, "survey_at");
            }
        }
        m.add("datas", datas);
        m.addProperty("overcount", over);
        m.addProperty("noovercount", datas.size() - over);
        m.addProperty("survey_at", next);
        m.addProperty("days", countdown(next));
        return m;
    }

    /** "今天", "N天后" or "已过N天" for a yyyy-MM-dd date; "" for none. */
    static String countdown(String day) {
        LocalDate date = parse(day);
        if (date == null) {
            return "";
        }
        long days = ChronoUnit.DAYS.between(LocalDate.now(), date);
        return days == 0 ? "今天" : days > 0 ? days + "天后" : "已过" + (-days) + "天";
    }

    /** A date as the app writes it ("2024-3-5" or "2024-03-05"); null when it is none. */
    static LocalDate parse(String day) {
        try {
            return day.isEmpty() ? null : LocalDate.parse(day, DateTimeFormatter.ofPattern("yyyy-M-d"));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** The signed-in doctor's records (param user_id), newest first, as the lists show them. */
    static List<JsonObject> doctorsRecords(ApiStandIn api, JsonObject params) {
        List<JsonObject> kept = new ArrayList<JsonObject>();
        for (JsonObject r : Lists.where(api, MEDICAL, "user_id", Routes.text(params, "user_id"))) {
            kept.add(medical(r));
        }
        return kept;
    }

    static boolean isToday(JsonObject medical) {
        return LocalDate.now().format(DAY).equals(Routes.text(medical, "survey_at"));
    }

    /** wcremind/remind: {info_counts:{all,today}, info:[one page of the doctor's records]}. */
    static Routes.Route remind() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                List<JsonObject> records = doctorsRecords(api, params);
                int today = 0;
                for (JsonObject m : records) {
                    today += isToday(m) ? 1 : 0;
                }
                JsonObject page = Lists.page(records, params);
                JsonObject counts = new JsonObject();
                counts.addProperty("all", records.size());
                counts.addProperty("today", today);
                JsonObject answer = new JsonObject();
                answer.add("info_counts", counts);
                answer.add("info", page.get("items"));
                return answer;
            }
        };
    }

    /**
     * wcsystem/caseslist and caseslisttoday: the doctor's records (today: those due today), kept by
     * treatment (type_id, 0 for any), a period of the plan (month) and a name or record number
     * holding kw; a page {items, count}.
     */
    static Routes.Route cases(final boolean todayOnly) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                String type = Routes.text(params, "type_id");
                String month = Routes.text(params, "month");
                String kw = Routes.text(params, "kw");
                List<JsonObject> kept = new ArrayList<JsonObject>();
                for (JsonObject m : doctorsRecords(api, params)) {
                    boolean keep = !todayOnly || isToday(m);
                    keep &= type.isEmpty() || type.equals("0") || type.equals(Routes.text(m, "type_id"));
                    keep &= kw.isEmpty() || Routes.text(m, "patient_name").contains(kw) || Routes.text(m, "record_id").contains(kw);
                    if (!month.isEmpty() && !month.equals("0")) {
                        boolean hasMonth = false;
                        for (JsonElement e : m.getAsJsonArray("datas")) {
                            hasMonth |= month.equals(Routes.text(e.getAsJsonObject(), "month"));
                        }
                        keep &= hasMonth;
                    }
                    if (keep) {
                        kept.add(m);
                    }
                }
                return Lists.page(kept, params);
            }
        };
    }

    /**
     * The treatments as options: wcsystem/search gives each its periods (id = the month, the
     * filter that caseslist takes), wcsystem/projecttitle its diagnoses.
     */
    static Routes.Route treatments(final boolean withPeriods) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonArray items = new JsonArray();
                for (JsonObject t : api.store().all("wc_treatment")) {
                    JsonObject option = new JsonObject();
                    option.add("id", t.get("id"));
                    option.add("title", t.get("title"));
                    JsonArray arr = new JsonArray();
                    if (withPeriods) {
                        for (JsonElement e : array(t, "periods")) {
                            JsonObject period = new JsonObject();
                            period.add("id", e.getAsJsonObject().get("month"));
                            period.add("title", e.getAsJsonObject().get("title"));
                            arr.add(period);
                        }
                    } else {
                        arr = array(t, "diagnoses");
                    }
                    option.add("arr", arr);
                    items.add(option);
                }
                return items(items);
            }
        };
    }

    static JsonArray array(JsonObject r, String field) {
        return r.has(field) && r.get(field).isJsonArray() ? r.getAsJsonArray(field) : new JsonArray();
    }

    static JsonObject items(JsonArray items) throws ApiError {
        if (items.size() == 0) {
            throw new ApiError(2001, "暂无数据");
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return answer;
    }

    /** {items:[every record of the collection]} (the option lists, the banners under "info"). */
    static Routes.Route all(final String collection, final String key) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonArray items = new JsonArray();
                for (JsonObject r : api.store().all(collection)) {
                    items.add(r);
                }
                JsonObject answer = items(items);
                if (!key.equals("items")) {
                    answer.add(key, answer.remove("items"));
                }
                return answer;
            }
        };
    }

    /** The signed-in doctor's record with param wc_user_id. */
    static JsonObject own(ApiStandIn api, JsonObject params) throws ApiError {
        JsonObject r = api.store().find(MEDICAL, "id", Routes.text(params, "wc_user_id"));
        if (r == null || !Routes.text(r, "user_id").equals(Routes.text(params, "user_id"))) {
            throw new ApiError("病历不存在");
        }
        return r;
    }

    /** wcsystem/adminuser, adminprosthesis, plandynamic: the record with its plan. */
    static Routes.Route one() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                return medical(own(api, params));
            }
        };
    }

    /** wcsystem/createuser: a new record of the doctor's patient; answers {wc_user_id}. */
    static Routes.Route createUser() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                if (Routes.text(params, "record_id").isEmpty() || Routes.text(params, "patient_name").isEmpty()) {
                    throw new ApiError("病历号和姓名不能为空");
                }
                JsonObject record = params.deepCopy();
                record.addProperty("created_at", LocalDate.now().format(DAY));
                record.add("datas", new JsonArray());
                JsonObject r = api.store().add(MEDICAL, record);
                JsonObject answer = new JsonObject();
                answer.addProperty("wc_user_id", r.get("id").getAsLong());
                return answer;
            }
        };
    }

    /** wcsystem/updateuser: the patient's fields of the record wc_user_id. */
    static Routes.Route updateUser() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject r = own(api, params);
                JsonObject fields = params.deepCopy();
                fields.remove("wc_user_id");
                return medical(api.store().update(MEDICAL, r.get("id").getAsLong(), fields));
            }
        };
    }

    /** wcsystem/deletecases: removes the record wc_user_id and its adverse events. */
    static Routes.Route deleteCase() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject r = own(api, params);
                api.store().delete(MEDICAL, r.get("id").getAsLong());
                for (JsonObject event : Lists.where(api, ADVERSE, "wc_user_id", Routes.text(r, "id"))) {
                    api.store().delete(ADVERSE, event.get("id").getAsLong());
                }
                return new JsonObject();
            }
        };
    }

    /**
     * wcsystem/createprosthesis: the treatment (type_id), diagnosis and prosthesis of the record.
     * A new treatment gets its plan: one period per treatment period, due that many months after
     * the operation date (or the record's creation).
     */
    static Routes.Route createProsthesis() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject r = own(api, params);
                JsonObject treatment = api.store().find("wc_treatment", "id", Routes.text(params, "type_id"));
                if (treatment == null) {
                    throw new ApiError("请选择治疗方式");
                }
                JsonObject fields = params.deepCopy();
                fields.remove("wc_user_id");
                fields.add("zl_title", treatment.get("title"));
                if (!Routes.text(r, "type_id").equals(Routes.text(params, "type_id")) || array(r, "datas").size() == 0) {
                    LocalDate start = parse(Routes.text(r, "operation_at"));
                    start = start != null ? start : parse(Routes.text(r, "created_at"));
                    start = start != null ? start : LocalDate.now();
                    JsonArray datas = new JsonArray();
                    int n = 0;
                    for (JsonElement e : array(treatment, "periods")) {
                        JsonObject p = e.getAsJsonObject();
                        JsonObject period = new JsonObject();
                        period.addProperty("wc_survey_id", r.get("id").getAsLong() * 100 + (++n));
                        period.add("wc_user_id", r.get("id"));
                        period.add("title", p.get("title"));
                        period.add("month", p.get("month"));
                        period.addProperty("the_over", 0);
                        period.addProperty("point", 0);
                        period.addProperty("describe", "");
                        period.addProperty("survey_at", start.plusMonths(p.get("month").getAsInt()).format(DAY));
                        datas.add(period);
                    }
                    fields.add("datas", datas);
                }
                return medical(api.store().update(MEDICAL, r.get("id").getAsLong(), fields));
            }
        };
    }

    /** wcsystem/adverseeventlist: the record's events, newest first; an open one's outcome reads "未转归". */
    static Routes.Route adverseEvents() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                own(api, params);
                JsonArray items = new JsonArray();
                for (JsonObject event : Lists.where(api, ADVERSE, "wc_user_id", Routes.text(params, "wc_user_id"))) {
                    if (Routes.text(event, "outcome").isEmpty()) {
                        event.addProperty("outcome", "未转归");
                    }
                    items.add(event);
                }
                return items(items);
            }
        };
    }

    /**
     * wcsystem/createadverseevent: type 0 adds an event to the record wc_user_id, type 1 changes
     * event id (while it has no outcome); "time" is the month of the plan's period, whose title
     * the event takes.
     */
    static Routes.Route saveAdverseEvent() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject r = own(api, params);
                String title = null;
                for (JsonElement e : array(r, "datas")) {
                    if (Routes.text(e.getAsJsonObject(), "month").equals(Routes.text(params, "time"))) {
                        title = Routes.text(e.getAsJsonObject(), "title");
                    }
                }
                if (title == null) {
                    throw new ApiError("随访阶段不存在");
                }
                JsonObject event = params.deepCopy();
                event.remove("type");
                event.remove("user_id");
                event.addProperty("moth", Routes.text(params, "time"));
                event.remove("time");
                event.addProperty("title", title);
                if (Routes.text(params, "type").equals("1")) {
                    JsonObject old = api.store().find(ADVERSE, "id", Routes.text(params, "id"));
                    if (old == null || !Routes.text(old, "wc_user_id").equals(Routes.text(r, "id"))) {
                        throw new ApiError("不良事件不存在");
                    }
                    if (!Routes.text(old, "outcome").isEmpty()) {
                        throw new ApiError("不良事件已转归，无法修改");
                    }
                    return api.store().update(ADVERSE, old.get("id").getAsLong(), event);
                }
                event.remove("id");
                event.addProperty("outcome", "");
                return api.store().add(ADVERSE, event);
            }
        };
    }

    /** wcsystem/regressionadverseevent: the outcome of event id (once). */
    static Routes.Route adverseOutcome() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject old = api.store().find(ADVERSE, "id", Routes.text(params, "id"));
                if (old == null) {
                    throw new ApiError("不良事件不存在");
                }
                if (!Routes.text(old, "outcome").isEmpty()) {
                    throw new ApiError("不良事件已转归");
                }
                JsonObject fields = params.deepCopy();
                fields.remove("user_id");
                return api.store().update(ADVERSE, old.get("id").getAsLong(), fields);
            }
        };
    }
}
