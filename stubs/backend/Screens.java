// Stand-in for the app's API server (not the real one): the operations of the shared screens
// (system messages, meeting and course management, quick replies, signature).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/** Operations of the message list, the management screens and the user's own settings. */
public class Screens {

    /** The system messages ("push", one "user_id" each) of the requesting user. */
    private static boolean mine(JsonObject message, JsonObject params) {
        return !message.has("user_id") || Routes.text(message, "user_id").equals(Routes.text(params, "user_id"));
    }

    /**
     * push/listnew: {"no_read_count":n,"message":[page]}: the user's messages newest first, paged as
     * lists are (2001 when there are none, 2000 past the end); is_open 1 means read.
     */
    public static Routes.Route messages() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject page = Routes.list("push").handle(params, api).getAsJsonObject();
                int unread = 0;
                for (JsonObject m : api.store().all("push")) {
                    if (mine(m, params) && !"1".equals(Routes.text(m, "is_open"))) {
                        unread++;
                    }
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("no_read_count", unread);
                answer.add("message", page.get("items"));
                return answer;
            }
        };
    }

    /** push/allread: marks every message of the user read. */
    public static Routes.Route allRead() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) {
                JsonObject read = new JsonObject();
                read.addProperty("is_open", 1);
                for (JsonObject m : api.store().all("push")) {
                    if (mine(m, params)) {
                        api.store().update("push", m.get("id").getAsLong(), read);
                    }
                }
                return new JsonObject();
            }
        };
    }

    /**
     * push/getadd (received) and push/openadd (opened): counts the message in "push_statics";
     * opening also marks it read.
     */
    public static Routes.Route statics(final boolean opened) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                long id = Routes.id(params, true);
                JsonObject stat = new JsonObject();
                stat.addProperty("push_id", id);
                stat.addProperty("user_id", Routes.text(params, "user_id"));
                stat.addProperty("opened", opened ? 1 : 0);
                api.store().add("push_statics", stat);
                if (opened) {
                    JsonObject read = new JsonObject();
                    read.addProperty("is_open", 1);
                    api.store().update("push", id, read);
                }
                return new JsonObject();
            }
        };
    }

    /**
     * A page of sign-ups ("meeting_apply" or "tech_apply", each with the text fields is_come
     * "已签到"/"未签到" and order_status "已缴费"/...) of one meeting or course, given by the param
     * idField. type_id 1 keeps those signed in, 2 those not signed in, anything else all.
     */
    public static Routes.Route signUps(final String collection, final String idField) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject kept = new JsonObject();
                kept.addProperty("page", Routes.text(params, "page"));
                kept.addProperty(idField, Routes.text(params, idField));
                String type = Routes.text(params, "type_id");
                if (type.equals("1") || type.equals("2")) {
                    kept.addProperty("is_come", type.equals("1") ? "已签到" : "未签到");
                }
                JsonObject page = Routes.list(collection).handle(kept, api).getAsJsonObject();
                // the name lists read realname: the name that the sign-up gave
                for (JsonElement e : page.getAsJsonArray("items")) {
                    if (!e.getAsJsonObject().has("realname") && e.getAsJsonObject().has("name")) {
                        e.getAsJsonObject().add("realname", e.getAsJsonObject().get("name"));
                    }
                }
                return page;
            }
        };
    }

    /**
     * newmy/managemeeting and newmy/managejsb: the sign-up counts of one meeting or course (param
     * idField); a course also answers its "time".
     */
    public static Routes.Route signUpCounts(final String collection, final String idField, final String course) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                String id = Routes.text(params, idField);
                int people = 0, come = 0, paid = 0;
                for (JsonObject r : api.store().all(collection)) {
                    if (id.equals(Routes.text(r, idField))) {
                        people++;
                        come += "已签到".equals(Routes.text(r, "is_come")) ? 1 : 0;
                        paid += "已缴费".equals(Routes.text(r, "order_status")) ? 1 : 0;
                    }
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("people_count", people);
                answer.addProperty("come_count", come);
                answer.addProperty("status_count", paid);
                answer.addProperty("not_come_count", people - come);
                answer.addProperty("not_status_count", people - paid);
                if (course != null) {
                    JsonObject r = api.store().find(course, "id", id);
                    if (r == null) {
                        throw new ApiError("研修班不存在");
                    }
                    answer.addProperty("time", Routes.text(r, "time"));
                }
                return answer;
            }
        };
    }

    /** expertstudiodiscuss/newbereply: a page of the comments that reply to the user (by_id). */
    public static Routes.Route repliesToMe() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject kept = new JsonObject();
                kept.addProperty("page", Routes.text(params, "page"));
                kept.addProperty("by_id", Routes.text(params, "user_id"));
                return Routes.list("comment_reply").handle(kept, api);
            }
        };
    }

    /** quickReply/list: {"items":[..]}, all the user's quick replies, newest first. */
    public static Routes.Route quickReplies() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) {
                JsonArray items = new JsonArray();
                List<JsonObject> all = Routes.newestFirst(api, "quick_reply");
                for (JsonObject r : all) {
                    if (mine(r, params)) {
                        items.add(r);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("items", items);
                return answer;
            }
        };
    }

    /** newuserinfo/signature: keeps signature_gx on the requesting user. */
    public static Routes.Route signature() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject change = new JsonObject();
                change.addProperty("signature_gx", Routes.text(params, "signature_gx"));
                String userId = Routes.text(params, "user_id");
                JsonObject user = userId.matches("\\d+") ? api.store().update(Accounts.USERS, Long.parseLong(userId), change) : null;
                if (user == null) {
                    throw new ApiError("用户不存在");
                }
                return new JsonObject();
            }
        };
    }
}
