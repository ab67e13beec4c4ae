// Stand-in for the app's API server (not the real one): a studio's post manager, comment replies and its chat room.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The post manager's list and its batch pin/essence/delete over a studio's posts (Discuss.POSTS,
 * room_id); replies under a comment ("post_reply": post_discuss_id the comment) and the replies
 * to those ("post_reply_three": reply_id the reply they sit under, shown in its data); comment
 * images and praises; a studio's notice and its all-members gag (fields notice, banned of the
 * studio record, Studios.STUDIOS).
 */
public class StudioPosts {

    static final String REPLIES = "post_reply";
    static final String REPLIES_THREE = "post_reply_three";
    static final String COMMENT_PRAISES = "comment_praise";

    /** expertstudio/managepostlist: the posts of studio room_id whose title or content holds where; pinned first. */
    public static Routes.Route managePosts() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                String where = Routes.text(params, "where").toLowerCase(Locale.ROOT);
                List<JsonObject> kept = new ArrayList<JsonObject>();
                for (JsonObject post : Routes.newestFirst(api, Discuss.POSTS)) {
                    if (Routes.text(post, "room_id").equals(Routes.text(params, "room_id"))
                            && (where.isEmpty() || Routes.text(post, "title").toLowerCase(Locale.ROOT).contains(where)
                            || Routes.text(post, "content").toLowerCase(Locale.ROOT).contains(where))) {
                        kept.add(post);
                    }
                }
                Collections.sort(kept, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Routes.text(b, "is_up").compareTo(Routes.text(a, "is_up"));
                    }
                });
                return page(kept, params);
            }
        };
    }

    /** expertstudio/managepostupdate: the posts ids (a comma list) get is_up (type 1) or is_essence (type 2) is_true, or are deleted (type 3). */
    public static Routes.Route updatePosts() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                String type = Routes.text(params, "type");
                if (!type.matches("[123]") || Routes.text(params, "ids").isEmpty()) {
                    throw new ApiError("参数错误");
                }
                for (String id : Routes.text(params, "ids").split("\\s*,\\s*")) {
                    if (!id.matches("\\d{1,9}") || api.store().find(Discuss.POSTS, "id", id) == null) {
                        throw new ApiError("病例不存在");
                    }
                }
                for (String id : Routes.text(params, "ids").split("\\s*,\\s*")) {
                    if (type.equals("3")) {
                        api.store().delete(Discuss.POSTS, Long.parseLong(id));
                    } else {
                        JsonObject change = new JsonObject();
                        change.addProperty(type.equals("1") ? "is_up" : "is_essence", "1".equals(Routes.text(params, "is_true")) ? 1 : 0);
                        api.store().update(Discuss.POSTS, Long.parseLong(id), change);
                    }
                }
                api.log("posts " + Routes.text(params, "ids") + " type " + type + " is_true " + Routes.text(params, "is_true"));
                return new JsonObject();
            }
        };
    }

    /** expertstudiodiscuss/stairtwo: the user's reply to comment id; the comment counts it and shows it as its latest. */
    public static Routes.Route replyToComment() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject comment = api.store().find(Discuss.COMMENTS, "id", Routes.text(params, "id"));
                if (comment == null) {
                    throw new ApiError("评论不存在");
                }
                JsonObject user = user(params, api);
                JsonObject reply = new JsonObject();
                reply.addProperty("post_discuss_id", comment.get("id").getAsLong());
                reply.addProperty("user_id", user.get("id").getAsLong());
                reply.addProperty("issuer", name(user));
                reply.addProperty("issuer_img", Routes.text(user, "avatar"));
                reply.addProperty("content", Routes.text(params, "content"));
                reply.addProperty("time", now());
                JsonObject stored = api.store().add(REPLIES, reply);
                JsonObject change = new JsonObject();
                change.addProperty("reply_count", count(comment, "reply_count") + 1);
                change.addProperty("issuer_two", name(user));
                change.addProperty("content_two", Routes.text(params, "content"));
                api.store().update(Discuss.COMMENTS, comment.get("id").getAsLong(), change);
                return stored;
            }
        };
    }

    /**
     * expertstudiodiscuss/stairthree (id a reply) and stairfour (id a reply to a reply): the user's
     * answer, kept under the same reply; a stairfour answer names the one it answers in issuer.
     */
    public static Routes.Route replyToReply(final boolean toThird) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject target = api.store().find(toThird ? REPLIES_THREE : REPLIES, "id", Routes.text(params, "id"));
                if (target == null) {
                    throw new ApiError("回复不存在");
                }
                JsonObject user = user(params, api);
                JsonObject reply = new JsonObject();
                reply.addProperty("reply_id", toThird ? target.get("reply_id").getAsLong() : target.get("id").getAsLong());
                reply.addProperty("user_id", user.get("id").getAsLong());
                reply.addProperty("issuer_three", name(user));
                reply.addProperty("issuer_three_img", Routes.text(user, "avatar"));
                reply.addProperty("issuer", toThird ? Routes.text(target, "issuer_three") : "");
                reply.addProperty("content", Routes.text(params, "content"));
                reply.addProperty("time", now());
                return api.store().add(REPLIES_THREE, reply);
            }
        };
    }

    /** expertstudiodiscuss/listtwo: the replies to comment post_discuss_id, newest first, each with its answers (data, oldest first). */
    public static Routes.Route replies() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                List<JsonObject> answers = api.store().all(REPLIES_THREE);
                List<JsonObject> kept = new ArrayList<JsonObject>();
                for (JsonObject reply : Routes.newestFirst(api, REPLIES)) {
                    if (Routes.text(reply, "post_discuss_id").equals(Routes.text(params, "post_discuss_id"))) {
                        JsonArray data = new JsonArray();
                        for (JsonObject answer : answers) {
                            if (Routes.text(answer, "reply_id").equals(Routes.text(reply, "id"))) {
                                data.add(answer);
                            }
                        }
                        reply.add("data", data);
                        kept.add(reply);
                    }
                }
                return page(kept, params);
            }
        };
    }

    /** expertstudiodiscuss/staironeimg: the newest upload joins comment id's img and big_img. */
    public static Routes.Route commentImage() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject comment = api.store().find(Discuss.COMMENTS, "id", Routes.text(params, "id"));
                if (comment == null) {
                    throw new ApiError("评论不存在");
                }
                List<JsonObject> uploads = Routes.newestFirst(api, "upload");
                if (uploads.isEmpty()) {
                    throw new ApiError("请选择图片");
                }
                String url = api.uploadUrl(uploads.get(0));
                JsonObject change = new JsonObject();
                for (String field : new String[]{"img", "big_img"}) {
                    JsonArray images = comment.has(field) && comment.get(field).isJsonArray()
                            ? comment.getAsJsonArray(field).deepCopy() : new JsonArray();
                    images.add(url);
                    change.add(field, images);
                }
                return api.store().update(Discuss.COMMENTS, comment.get("id").getAsLong(), change);
            }
        };
    }

    /** expertstudiodiscuss/praise: praises comment discuss_id for the user, or takes it back; answers {"is_praise":n}. */
    public static Routes.Route praiseComment() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject comment = api.store().find(Discuss.COMMENTS, "id", Routes.text(params, "discuss_id"));
                if (comment == null) {
                    throw new ApiError("评论不存在");
                }
                JsonObject mark = null;
                for (JsonObject r : api.store().all(COMMENT_PRAISES)) {
                    if (Routes.text(r, "discuss_id").equals(Routes.text(comment, "id"))
                            && Routes.text(r, "user_id").equals(Routes.text(params, "user_id"))) {
                        mark = r;
                    }
                }
                if (mark == null) {
                    JsonObject r = new JsonObject();
                    r.addProperty("discuss_id", comment.get("id").getAsLong());
                    r.addProperty("user_id", Routes.text(params, "user_id"));
                    api.store().add(COMMENT_PRAISES, r);
                } else {
                    api.store().delete(COMMENT_PRAISES, mark.get("id").getAsLong());
                }
                JsonObject change = new JsonObject();
                change.addProperty("praise", Math.max(0, count(comment, "praise") + (mark == null ? 1 : -1)));
                api.store().update(Discuss.COMMENTS, comment.get("id").getAsLong(), change);
                JsonObject answer = new JsonObject();
                answer.addProperty("is_praise", mark == null ? 1 : 0);
                return answer;
            }
        };
    }

    /** expertstudio/shownotice: {"notice": the notice of studio room_id}. */
    public static Routes.Route notice() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject answer = new JsonObject();
                answer.addProperty("notice", Routes.text(studio(params, api), "notice"));
                return answer;
            }
        };
    }

    /** expertstudio/updatenotice: studio room_id gets the notice. */
    public static Routes.Route updateNotice() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject change = new JsonObject();
                change.addProperty("notice", Routes.text(params, "notice"));
                return api.store().update(Studios.STUDIOS, studio(params, api).get("id").getAsLong(), change);
            }
        };
    }

    /** expertstudio/banned: turns the all-members gag of studio room_id on when off, off when on; answers {"banned":n}. */
    public static Routes.Route gag() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject studio = studio(params, api);
                JsonObject change = new JsonObject();
                change.addProperty("banned", "1".equals(Routes.text(studio, "banned")) ? 0 : 1);
                api.store().update(Studios.STUDIOS, studio.get("id").getAsLong(), change);
                api.log("studio " + Routes.text(params, "room_id") + " banned " + change.get("banned"));
                return change;
            }
        };
    }

    private static JsonObject studio(JsonObject params, ApiStandIn api) throws ApiError {
        JsonObject studio = api.store().find(Studios.STUDIOS, "room_id", Routes.text(params, "room_id"));
        if (studio == null) {
            studio = api.store().find(Studios.STUDIOS, "id", Routes.text(params, "room_id"));
        }
        if (studio == null) {
            throw new ApiError("工作室不存在");
        }
        return studio;
    }

    private static JsonObject user(JsonObject params, ApiStandIn api) throws ApiError {
        JsonObject user = api.store().find(Accounts.USERS, "id", Routes.text(params, "user_id"));
        if (user == null) {
            throw new ApiError("请先登录");
        }
        if (Routes.text(params, "content").isEmpty()) {
            throw new ApiError("请先输入评论");
        }
        return user;
    }

    private static String name(JsonObject user) {
        return Routes.text(user, "realname").isEmpty() ? Routes.text(user, "mobile") : Routes.text(user, "realname");
    }

    private static long count(JsonObject record, String field) {
        String n = Routes.text(record, field);
        return n.matches("\\d{1,12}") ? Long.parseLong(n) : 0;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    /** As Routes.list pages: 2001 when there is nothing, 2000 past the end. */
    private static JsonObject page(List<JsonObject> records, JsonObject params) throws ApiError {
        int page = Routes.text(params, "page").matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(Routes.text(params, "page"))) : 1;
        if (records.isEmpty()) {
            throw new ApiError(2001, "暂无数据");
        } else if ((page - 1) * Routes.PAGE_SIZE >= records.size()) {
            throw new ApiError(2000, "没有更多数据");
        }
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * Routes.PAGE_SIZE; i < Math.min(records.size(), page * Routes.PAGE_SIZE); i++) {
            items.add(records.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        answer.addProperty("count", records.size());
        answer.addProperty("page_count", (records.size() + Routes.PAGE_SIZE - 1) / Routes.PAGE_SIZE);
        answer.addProperty("current_page", page);
        return answer;
    }
}
