// Stand-in for the app's API server (not the real one): search, collections and user pages.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** The search, collect (收藏/关注), "my" lists, user info and cover operations. */
public class Lists {
    static final String COLLECT = "collect";

    /** search and collect type_id → the collection it names (1 研修班 2 会议 3 病例 4 视频 5 专家 6 公开课 7 用户). */
    static String collectionOf(String typeId) {
        switch (typeId) {
            case "1": return "technology";
            case "2": return "meeting";
            case "3": return "post";
            case "4": return "video";
            case "5": return "expert";
            case "6": return "open_class";
            case "7": return Accounts.USERS;
            default: return null;
        }
    }

    /** One page (param "page", from 1) of the records in the shape ModelItems reads; 2001 when none, 2000 past the end. */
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

    /** A user record in the fields ModelOtherUser reads. */
    static JsonObject otherUser(JsonObject user) {
        JsonObject u = user.deepCopy();
        u.addProperty("user_id", user.get("id").getAsLong());
        u.addProperty("user_name", Routes.text(user, "realname"));
        u.addProperty("user_img", Routes.text(user, "avatar"));
        return u;
    }

    /** newsearch/search: records of the type_id's collection whose title, name or realname holds param "title". */
    public static Routes.Route search() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                String collection = collectionOf(Routes.text(params, "type_id"));
                String word = Routes.text(params, "title");
                if (collection == null || word.isEmpty()) {
                    throw new ApiError("参数错误");
                }
                List<JsonObject> kept = new ArrayList<JsonObject>();
                for (JsonObject r : Routes.newestFirst(api, collection)) {
                    for (String field : new String[] {"title", "name", "realname"}) {
                        if (Routes.text(r, field).contains(word)) {
                            kept.add(collection.equals(Accounts.USERS) ? otherUser(r) : r);
                            break;
                        }
                    }
                }
                return page(kept, params);
            }
        };
    }

    /** The collection's records whose field equals the request's param (e.g. user_id = look_user_id). */
    public static Routes.Route byField(final String collection, final String field, final String param) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                return page(where(api, collection, field, Routes.text(params, param)), params);
            }
        };
    }

    static List<JsonObject> where(ApiStandIn api, String collection, String field, String value) {
        List<JsonObject> kept = new ArrayList<JsonObject>();
        for (JsonObject r : Routes.newestFirst(api, collection)) {
            if (Routes.text(r, field).equals(value)) {
                kept.add(r);
            }
        }
        return kept;
    }

    /** expertstudio/roomstudy: the room's 1 研修班, 2 会议, 3 视频 or 4 公开课 (param type_id). */
    public static Routes.Route roomStudy() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                String[] collections = {null, "technology", "meeting", "video", "open_class"};
                String t = Routes.text(params, "type_id");
                if (!t.matches("[1-4]")) {
                    throw new ApiError("参数错误: type_id");
                }
                return page(where(api, collections[Integer.parseInt(t)], "room_id", Routes.text(params, "room_id")), params);
            }
        };
    }

    /** newfbgkjsb/collect: is_collect 1 keeps (user_id, project_id, type_id), 0 drops it; answers {"is_collect":n}. */
    public static Routes.Route collect() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                String userId = Routes.text(params, "user_id");
                String projectId = Routes.text(params, "project_id");
                String typeId = Routes.text(params, "type_id");
                boolean want = "1".equals(Routes.text(params, "is_collect"));
                if (userId.isEmpty() || projectId.isEmpty() || collectionOf(typeId) == null) {
                    throw new ApiError("参数错误");
                }
                for (JsonObject c : api.store().all(COLLECT)) {
                    if (Routes.text(c, "user_id").equals(userId) && Routes.text(c, "project_id").equals(projectId)
                            && Routes.text(c, "type_id").equals(typeId)) {
                        api.store().delete(COLLECT, c.get("id").getAsLong());
                    }
                }
                if (want) {
                    JsonObject c = new JsonObject();
                    c.addProperty("user_id", userId);
                    c.addProperty("project_id", projectId);
                    c.addProperty("type_id", typeId);
                    api.store().add(COLLECT, c);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("is_collect", want ? 1 : 0);
                return answer;
            }
        };
    }

    /** The records of the type_id's collection that the user collected, newest collect first, each with collect 1. */
    static List<JsonObject> collected(ApiStandIn api, String userId, String typeId) {
        List<JsonObject> kept = new ArrayList<JsonObject>();
        for (JsonObject c : Routes.newestFirst(api, COLLECT)) {
            if (Routes.text(c, "user_id").equals(userId) && Routes.text(c, "type_id").equals(typeId)) {
                JsonObject r = api.store().find(collectionOf(typeId), "id", Routes.text(c, "project_id"));
                if (r != null) {
                    r.addProperty("collect", 1);
                    kept.add(r);
                }
            }
        }
        return kept;
    }

    /** newmy/collect*: what the signed-in user collected of one type. */
    public static Routes.Route myCollected(final String typeId) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                return page(collected(api, Routes.text(params, "user_id"), typeId), params);
            }
        };
    }

    /**
     * newuserinfo/collectinfo: the look_user_id's collected training classes (type_id 1), meetings
     * (2) and cases (0), in the fields ModelCollect reads.
     */
    public static Routes.Route collectInfo() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                String look = Routes.text(params, "look_user_id");
                List<JsonObject> kept = new ArrayList<JsonObject>();
                for (JsonObject t : collected(api, look, "1")) {
                    JsonObject c = t.deepCopy();
                    c.addProperty("type_id", 1);
                    c.addProperty("name", Routes.text(t, "doctor_name"));
                    c.addProperty("address", Routes.text(t, "hospital"));
                    c.addProperty("jsb_type", Routes.text(t, "type"));
                    c.addProperty("time", Routes.text(t, "start_time"));
                    c.addProperty("img", Routes.text(t, "small_img"));
                    kept.add(c);
                }
                for (JsonObject m : collected(api, look, "2")) {
                    JsonObject c = m.deepCopy();
                    c.addProperty("type_id", 2);
                    c.addProperty("title", Routes.text(m, "name"));
                    c.addProperty("name", Routes.text(m, "dahuizhuxi"));
                    c.addProperty("time", Routes.text(m, "start_time"));
                    kept.add(c);
                }
                for (JsonObject d : collected(api, look, "3")) {
                    JsonObject c = d.deepCopy();
                    c.addProperty("type_id", 0);
                    kept.add(c);
                }
                return page(kept, params);
            }
        };
    }

    /** newuserinfo/userinfo: the look_user_id's page, counted from the stored records. */
    public static Routes.Route userInfo() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                String look = Routes.text(params, "look_user_id");
                String me = Routes.text(params, "user_id");
                JsonObject user = api.store().find(Accounts.USERS, "id", look);
                if (user == null) {
                    throw new ApiError("用户不存在");
                }
                JsonObject u = otherUser(user);
                int fans = 0;
                int follows = 0;
                int fansType = 0;
                int collects = 0;
                for (JsonObject c : api.store().all(COLLECT)) {
                    boolean follow = "5".equals(Routes.text(c, "type_id"));
                    if (follow && Routes.text(c, "project_id").equals(look)) {
                        fans++;
                        fansType |= Routes.text(c, "user_id").equals(me) ? 1 : 0;
                    } else if (follow && Routes.text(c, "user_id").equals(look)) {
                        follows++;
                    } else if (!follow && Routes.text(c, "user_id").equals(look)) {
                        collects++;
                    }
                }
                u.addProperty("fans", fans);
                u.addProperty("relationship", follows);
                u.addProperty("fans_type", fansType);
                u.addProperty("collect_count", collects);
                u.addProperty("post_count", where(api, "post", "user_id", look).size());
                u.addProperty("discuss_count", where(api, "post_comment", "user_id", look).size());
                u.addProperty("tech_count", where(api, "technology", "user_id", look).size());
                u.addProperty("meet_count", where(api, "meeting", "user_id", look).size());
                return u;
            }
        };
    }

    /** newuserinfo/choosebg: the template bg_id becomes the signed-in user's cover. */
    public static Routes.Route chooseBg() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject template = api.store().find("bg_template", "id", Routes.text(params, "bg_id"));
                if (template == null) {
                    throw new ApiError("封面不存在");
                }
                return setBackground(api, params, Routes.text(template, "image"));
            }
        };
    }

    /** newuserinfo/uploadbg: the uploaded file becomes the signed-in user's cover; answers {"image":url}. */
    public static Routes.Route uploadBg() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject uploaded = Publish.uploadImage().handle(params, api).getAsJsonObject();
                return setBackground(api, params, Routes.text(uploaded, "img_url"));
            }
        };
    }

    private static JsonObject setBackground(ApiStandIn api, JsonObject params, String image) throws ApiError {
        JsonObject user = api.store().find(Accounts.USERS, "id", Routes.text(params, "user_id"));
        if (user == null) {
            throw new ApiError("请先登录");
        }
        JsonObject change = new JsonObject();
        change.addProperty("background", image);
        api.store().update(Accounts.USERS, user.get("id").getAsLong(), change);
        api.log("cover of user " + user.get("id").getAsLong() + ": " + image);
        JsonObject answer = new JsonObject();
        answer.addProperty("image", image);
        return answer;
    }
}
