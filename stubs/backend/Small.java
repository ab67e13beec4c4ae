// Stand-in for the app's API server (not the real one): the routes of the small shared screens
// (hospital picker, numeric sign-in code, free call, orthopaedic tools, expert booking, customer service).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Small {

    /** Every record of an area collection ("province", "city", ...), oldest first, kept when parentField equals that param. */
    static Routes.Route areas(final String collection, final String parentField) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                List<JsonObject> kept = parentField == null ? Routes.newestFirst(api, collection)
                        : Lists.where(api, collection, parentField, Routes.text(params, parentField));
                Collections.reverse(kept);
                if (kept.isEmpty()) {
                    throw new ApiError(2001, "暂无数据");
                }
                JsonArray items = new JsonArray();
                for (JsonObject r : kept) {
                    items.add(r);
                }
                JsonObject answer = new JsonObject();
                answer.add("items", items);
                return answer;
            }
        };
    }

    /** newmeeting/affirmcome: signs in the meeting sign-up whose verify_id is the typed code. */
    static Routes.Route affirmCome() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject apply = api.store().find("meeting_apply", "verify_id", Routes.text(params, "verify_id"));
                if (apply == null) {
                    throw new ApiError("数字码无效");
                }
                if ("已签到".equals(Routes.text(apply, "is_come"))) {
                    throw new ApiError("已签到，请勿重复签到");
                }
                JsonObject change = new JsonObject();
                change.addProperty("is_come", "已签到");
                api.log("signed in: meeting_apply " + apply.get("id").getAsLong());
                return api.store().update("meeting_apply", apply.get("id").getAsLong(), change);
            }
        };
    }

    /** call/user: the server rings both users; here the call is kept in "call". */
    static Routes.Route call() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                if (api.store().find(Accounts.USERS, "id", Routes.text(params, "to_user_id")) == null) {
                    throw new ApiError("对方不存在");
                }
                JsonObject call = new JsonObject();
                call.addProperty("from_user_id", Routes.text(params, "from_user_id"));
                call.addProperty("to_user_id", Routes.text(params, "to_user_id"));
                api.log("call from " + Routes.text(params, "from_user_id") + " to " + Routes.text(params, "to_user_id"));
                return api.store().add("call", call);
            }
        };
    }

    /**
     * small/returnfu: {"items":[menu..]}, the first menu "全部" and then one per tool's "menu", each
     * tool with collection 1 when the user collected it.
     */
    static Routes.Route medTools() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                String userId = Routes.text(params, "user_id");
                Map<String, JsonArray> menus = new LinkedHashMap<String, JsonArray>();
                menus.put("全部", new JsonArray());
                List<JsonObject> tools = Routes.newestFirst(api, "medtool");
                Collections.reverse(tools);
                for (JsonObject tool : tools) {
                    JsonObject t = tool.deepCopy();
                    t.addProperty("collection", collected(api, userId, Routes.text(tool, "id")) == null ? 0 : 1);
                    if (!menus.containsKey(Routes.text(tool, "menu"))) {
                        menus.put(Routes.text(tool, "menu"), new JsonArray());
                    }
                    menus.get(Routes.text(tool, "menu")).add(t);
                }
                JsonArray items = new JsonArray();
                for (Map.Entry<String, JsonArray> e : menus.entrySet()) {
                    JsonObject menu = new JsonObject();
                    menu.addProperty("name", e.getKey());
                    menu.add("items", e.getValue());
                    items.add(menu);
                }
                JsonObject answer = new JsonObject();
                answer.add("items", items);
                return answer;
            }
        };
    }

    private static JsonObject collected(ApiStandIn api, String userId, String toolId) {
        for (JsonObject c : Lists.where(api, "medtool_collection", "user_id", userId)) {
            if (Routes.text(c, "zi_id").equals(toolId)) {
                return c;
            }
        }
        return null;
    }

    /** collection/update: collects the tool zi_id, or drops it when collected; answers {"collection":1|0}. */
    static Routes.Route collectTool() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                String userId = Routes.text(params, "user_id");
                String toolId = Routes.text(params, "zi_id");
                if (api.store().find("medtool", "id", toolId) == null) {
                    throw new ApiError("小工具不存在");
                }
                JsonObject answer = new JsonObject();
                synchronized (api.store()) {
                    JsonObject c = collected(api, userId, toolId);
                    if (c == null) {
                        JsonObject n = new JsonObject();
                        n.addProperty("user_id", userId);
                        n.addProperty("zi_id", toolId);
                        api.store().add("medtool_collection", n);
                        answer.addProperty("collection", 1);
                    } else {
                        api.store().delete("medtool_collection", c.get("id").getAsLong());
                        answer.addProperty("collection", 0);
                    }
                }
                return answer;
            }
        };
    }

    /** collection/return: {"items":[tool..]} that the user collected. */
    static Routes.Route collectedTools() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonArray items = new JsonArray();
                for (JsonObject c : Lists.where(api, "medtool_collection", "user_id", Routes.text(params, "user_id"))) {
                    JsonObject tool = api.store().find("medtool", "id", Routes.text(c, "zi_id"));
                    if (tool != null) {
                        items.add(tool);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("items", items);
                return answer;
            }
        };
    }

    /** The first record of the collection whose field equals the same-named param. */
    static Routes.Route oneBy(final String collection, final String field) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject r = api.store().find(collection, field, Routes.text(params, field));
                if (r == null) {
                    throw new ApiError("暂无数据");
                }
                return r;
            }
        };
    }

    /** subscribe/create and subscribe/createupdate: stores the booking with an order_sn; answers it. */
    static Routes.Route addOrder() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject order = params.deepCopy();
                order.addProperty("order_status", 0);
                order.addProperty("pay_status", 0);
                order.add("imgs", new JsonArray());
                JsonObject r = api.store().add("subscribe", order);
                JsonObject change = new JsonObject();
                change.addProperty("order_sn", "SN" + r.get("id").getAsLong());
                return api.store().update("subscribe", r.get("id").getAsLong(), change);
            }
        };
    }

    /** subscribe/update: adds the image this request uploaded to the booking's imgs. */
    static Routes.Route addOrderImage() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                long id = Routes.id(params, true);
                synchronized (api.store()) {
                    JsonObject order = api.store().find("subscribe", "id", "" + id);
                    if (order == null) {
                        throw new ApiError("预约不存在");
                    }
                    JsonObject upload = null;
                    for (JsonObject u : Routes.newestFirst(api, "upload")) {
                        if ("subscribe/update".equals(Routes.text(u, "route")) && !u.has("ref_id")) {
                            upload = u;
                        }
                    }
                    if (upload == null) {
                        throw new ApiError("请选择图片");
                    }
                    JsonObject used = new JsonObject();
                    used.addProperty("ref_id", id);
                    api.store().update("upload", upload.get("id").getAsLong(), used);
                    JsonArray imgs = order.getAsJsonArray("imgs");
                    imgs.add(api.uploadUrl(upload));
                    JsonObject change = new JsonObject();
                    change.add("imgs", imgs);
                    return api.store().update("subscribe", id, change);
                }
            }
        };
    }

    /** feedback/empty: the user's customer-service messages are read (nothing is kept unread here). */
    static Routes.Route readService() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) {
                return new JsonObject();
            }
        };
    }
}
