// Stand-in for the app's API server (not the real one): expert studios, their members and applications.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Studios live in "expert_studio" (room_id = id; expert_id is the owner, 群主; need_review 1 makes
 * joining wait for a manager's review). Memberships live in "studio_member": room_id, user_id,
 * level (1 owner, 2 manager, 3 member), isAgreed (0 waiting, 1 member, 2 refused), apply 1 when
 * it came in through the review. The app names a member by member_id, the member's user id; the
 * room is the one that the acting user (param user_id) shares with that member, preferring one
 * the acting user manages.
 */
public class Studios {
    static final String STUDIOS = "expert_studio";
    static final String MEMBERS = "studio_member";

    private interface Filter {
        boolean keep(JsonObject studio, JsonObject params, ApiStandIn api);
    }

    private static JsonObject membership(ApiStandIn api, String roomId, String userId) {
        for (JsonObject m : api.store().all(MEMBERS)) {
            if (Routes.text(m, "room_id").equals(roomId) && Routes.text(m, "user_id").equals(userId)) {
                return m;
            }
        }
        return null;
    }

    private static boolean isMember(JsonObject m) {
        return m != null && "1".equals(Routes.text(m, "isAgreed"));
    }

    /** Level 1 or 2 in the room. */
    private static boolean manages(ApiStandIn api, String roomId, String userId) {
        JsonObject m = membership(api, roomId, userId);
        return isMember(m) && !"3".equals(Routes.text(m, "level"));
    }

    private static List<JsonObject> members(ApiStandIn api, String roomId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject m : api.store().all(MEMBERS)) {
            if (Routes.text(m, "room_id").equals(roomId) && isMember(m)) {
                out.add(m);
            }
        }
        return out;
    }

    /** A studio as ModelExpertStudio reads it, for the acting user. */
    private static JsonObject studio(JsonObject s, ApiStandIn api, String userId) {
        JsonObject v = s.deepCopy();
        String roomId = Routes.text(s, "id");
        v.addProperty("room_id", s.get("id").getAsLong());
        int count = members(api, roomId).size();
        v.addProperty("member_count", count);
        v.addProperty("concern_num", count);
        int posts = 0;
        for (JsonObject p : api.store().all(Discuss.POSTS)) {
            if (Routes.text(p, "room_id").equals(roomId)) {
                posts++;
            }
        }
        v.addProperty("post_num", posts);
        JsonObject m = membership(api, roomId, userId);
        int state = m == null ? 0 : isMember(m) ? 1 : "0".equals(Routes.text(m, "isAgreed")) ? 2 : 0;
        v.addProperty("user_is_member", state);
        v.addProperty("user_is_manage", manages(api, roomId, userId) ? 1 : 0);
        v.remove("need_review");
        return v;
    }

    private static Routes.Route studios(final Filter filter) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                List<JsonObject> kept = new ArrayList<JsonObject>();
                for (JsonObject s : Routes.newestFirst(api, STUDIOS)) {
                    if (filter.keep(s, params, api)) {
                        kept.add(studio(s, api, Routes.text(params, "user_id")));
                    }
                }
                return Lists.page(kept, params);
            }
        };
    }

    /** three_Six_Expertstudio/expertstudio: every studio. */
    public static Routes.Route all() {
        return studios(new Filter() {
            @Override
            public boolean keep(JsonObject studio, JsonObject params, ApiStandIn api) {
                return true;
            }
        });
    }

    /** three_Six_Expertstudio/i_join: the studios the user belongs to. */
    public static Routes.Route joined() {
        return studios(new Filter() {
            @Override
            public boolean keep(JsonObject studio, JsonObject params, ApiStandIn api) {
                return isMember(membership(api, Routes.text(studio, "id"), Routes.text(params, "user_id")));
            }
        });
    }

    /** three_Four_Homepage/expertstudio: the studios whose name, expert or hospital holds kw. */
    public static Routes.Route search() {
        return studios(new Filter() {
            @Override
            public boolean keep(JsonObject studio, JsonObject params, ApiStandIn api) {
                String kw = Routes.text(params, "kw").toLowerCase(Locale.ROOT);
                return !kw.isEmpty() && (Routes.text(studio, "room_name").toLowerCase(Locale.ROOT).contains(kw)
                        || Routes.text(studio, "expert_name").toLowerCase(Locale.ROOT).contains(kw)
                        || Routes.text(studio, "hospital").toLowerCase(Locale.ROOT).contains(kw));
            }
        });
    }

    private static JsonObject findStudio(JsonObject params, ApiStandIn api) throws ApiError {
        JsonObject s = api.store().find(STUDIOS, "id", Routes.text(params, "room_id"));
        if (s == null) {
            throw new ApiError("专家工作室不存在");
        }
        return s;
    }

    /** expertstudio/roominfo: the studio room_id. */
    public static Routes.Route info() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                return studio(findStudio(params, api), api, Routes.text(params, "user_id"));
            }
        };
    }

    /** expertstudio/postlist (type_id absent) and expertstudio/freelist (type_id "1"): the studio's posts. */
    public static Routes.Route posts(final String typeId) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                List<JsonObject> kept = new ArrayList<JsonObject>();
                for (JsonObject p : Routes.newestFirst(api, Discuss.POSTS)) {
                    if (Routes.text(p, "room_id").equals(Routes.text(params, "room_id"))
                            && (typeId == null || typeId.equals(Routes.text(p, "type_id")))) {
                        kept.add(p);
                    }
                }
                return Lists.page(kept, params);
            }
        };
    }

    /**
     * expertstudio/roomjoin: 1004 without the physician authentication, 1003 while an application
     * waits (a studio with need_review stores one and answers 1003); else the user joins.
     */
    public static Routes.Route join() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject s = findStudio(params, api);
                String roomId = Routes.text(s, "id");
                String userId = Routes.text(params, "user_id");
                JsonObject user = api.store().find(Accounts.USERS, "id", userId);
                if (user == null) {
                    throw new ApiError("请先登录");
                }
                if (!"1".equals(Routes.text(user, "certi_id"))) {
                    throw new ApiError(1004, "通过医师认证后才可加入工作室");
                }
                JsonObject m = membership(api, roomId, userId);
                if (isMember(m)) {
                    throw new ApiError("您已是该工作室成员");
                }
                boolean review = "1".equals(Routes.text(s, "need_review"));
                if (m != null && "0".equals(Routes.text(m, "isAgreed"))) {
                    throw new ApiError(1003, "您已申请过加入，请等待审核");
                }
                JsonObject fields = new JsonObject();
                fields.addProperty("room_id", Long.parseLong(roomId));
                fields.addProperty("user_id", Long.parseLong(userId));
                fields.addProperty("level", 3);
                fields.addProperty("isAgreed", review ? 0 : 1);
                fields.addProperty("apply", review ? 1 : 0);
                if (m == null) {
                    api.store().add(MEMBERS, fields);
                } else {
                    api.store().update(MEMBERS, m.get("id").getAsLong(), fields);
                }
                if (review) {
                    throw new ApiError(1003, "申请已提交，请等待审核");
                }
                return new JsonObject();
            }
        };
    }

    /** A membership as ModelMember reads it. */
    private static JsonObject member(JsonObject m, ApiStandIn api) {
        JsonObject user = api.store().find(Accounts.USERS, "id", Routes.text(m, "user_id"));
        JsonObject v = new JsonObject();
        v.addProperty("member_id", m.get("user_id").getAsLong());
        v.addProperty("level", m.get("level").getAsInt());
        v.addProperty("isAgreed", m.get("isAgreed").getAsInt());
        String name = user == null ? "" : Routes.text(user, "realname");
        v.addProperty("name", name.isEmpty() && user != null ? Routes.text(user, "mobile") : name);
        v.addProperty("img", user == null ? "" : Routes.text(user, "avatar"));
        v.addProperty("hospital", user == null ? "" : Routes.text(user, "hospital_title"));
        v.addProperty("keshi", user == null ? "" : Routes.text(user, "hospital_department_title"));
        v.addProperty("zhicheng", user == null ? "" : Routes.text(user, "job_title"));
        return v;
    }

    /**
     * expertstudio/membersearch: the room's members whose name holds where_name; is_all 2 only the
     * ordinary members (those who may be made managers). expertstudio/memberlist: all members.
     */
    public static Routes.Route members() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                String where = Routes.text(params, "where_name");
                boolean ordinary = "2".equals(Routes.text(params, "is_all"));
                List<JsonObject> kept = new ArrayList<JsonObject>();
                for (JsonObject m : members(api, Routes.text(params, "room_id"))) {
                    JsonObject v = member(m, api);
                    if ((!ordinary || v.get("level").getAsInt() == 3) && Routes.text(v, "name").contains(where)) {
                        kept.add(v);
                    }
                }
                return Lists.page(kept, params);
            }
        };
    }

    /** The membership of member_id in a room shared with the acting user (one they manage first). */
    private static JsonObject target(JsonObject params, ApiStandIn api) throws ApiError {
        String actor = Routes.text(params, "user_id");
        JsonObject found = null;
        for (JsonObject m : api.store().all(MEMBERS)) {
            if (!Routes.text(m, "user_id").equals(Routes.text(params, "member_id"))) {
                continue;
            }
            String roomId = Routes.text(m, "room_id");
            if (manages(api, roomId, actor)) {
                return m;
            } else if (found == null && isMember(membership(api, roomId, actor))) {
                found = m;
            }
        }
        if (found == null) {
            throw new ApiError("成员不存在");
        }
        return found;
    }

    /** expertstudio/memberinfo */
    public static Routes.Route memberInfo() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                return member(target(params, api), api);
            }
        };
    }

    private static int level(ApiStandIn api, String roomId, String userId) {
        JsonObject m = membership(api, roomId, userId);
        return isMember(m) ? m.get("level").getAsInt() : 0;
    }

    /** expertstudio/memberdel: the owner removes anyone but himself, a manager only ordinary members. */
    public static Routes.Route remove() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject m = target(params, api);
                int actor = level(api, Routes.text(m, "room_id"), Routes.text(params, "user_id"));
                int level = m.get("level").getAsInt();
                if (!(actor == 1 && level != 1) && !(actor == 2 && level == 3)) {
                    throw new ApiError("您没有权限移出该成员");
                }
                api.store().delete(MEMBERS, m.get("id").getAsLong());
                return new JsonObject();
            }
        };
    }

    /** expertstudio/manageedit: the owner makes a member a manager (edit_type 1) or takes it back (0). */
    public static Routes.Route setManager() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject m = target(params, api);
                if (level(api, Routes.text(m, "room_id"), Routes.text(params, "user_id")) != 1
                        || m.get("level").getAsInt() == 1) {
                    throw new ApiError("只有群主可以设置管理员");
                }
                JsonObject fields = new JsonObject();
                fields.addProperty("level", "1".equals(Routes.text(params, "edit_type")) ? 2 : 3);
                api.store().update(MEMBERS, m.get("id").getAsLong(), fields);
                return new JsonObject();
            }
        };
    }

    /** expertstudio/managelist: {"master": the owner, "manage_list": the managers}. */
    public static Routes.Route managers() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject answer = new JsonObject();
                JsonArray list = new JsonArray();
                for (JsonObject m : members(api, Routes.text(findStudio(params, api), "id"))) {
                    if (m.get("level").getAsInt() == 1) {
                        answer.add("master", member(m, api));
                    } else if (m.get("level").getAsInt() == 2) {
                        list.add(member(m, api));
                    }
                }
                answer.add("manage_list", list);
                return answer;
            }
        };
    }

    /** expertstudio/memberpasslist: the room's applications, newest first (managers only). */
    public static Routes.Route applications() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                String roomId = Routes.text(params, "room_id");
                if (!manages(api, roomId, Routes.text(params, "user_id"))) {
                    throw new ApiError("只有群主和管理员可以查看申请");
                }
                List<JsonObject> kept = new ArrayList<JsonObject>();
                for (JsonObject m : Routes.newestFirst(api, MEMBERS)) {
                    if (Routes.text(m, "room_id").equals(roomId) && "1".equals(Routes.text(m, "apply"))) {
                        kept.add(member(m, api));
                    }
                }
                return Lists.page(kept, params);
            }
        };
    }

    /** expertstudio/agreejoin: is_pass 1 admits the applicant member_id, 2 refuses. */
    public static Routes.Route review() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                String pass = Routes.text(params, "is_pass");
                String actor = Routes.text(params, "user_id");
                for (JsonObject m : api.store().all(MEMBERS)) {
                    if (Routes.text(m, "user_id").equals(Routes.text(params, "member_id"))
                            && "0".equals(Routes.text(m, "isAgreed")) && manages(api, Routes.text(m, "room_id"), actor)) {
                        if (!pass.equals("1") && !pass.equals("2")) {
                            throw new ApiError("参数错误: is_pass");
                        }
                        JsonObject fields = new JsonObject();
                        fields.addProperty("isAgreed", Integer.parseInt(pass));
                        api.store().update(MEMBERS, m.get("id").getAsLong(), fields);
                        return new JsonObject();
                    }
                }
                throw new ApiError("申请不存在或已处理");
            }
        };
    }
}
