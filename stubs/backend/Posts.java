// Stand-in for the app's API server (not the real one): publishing, editing and deleting a case post
// and its images.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Case posts (Discuss.POSTS) as ActivityPublishDiscussPost sends them: free-form (diagnose, an
 * HTML text) or by fields (complaint, hpi, inspect, content, discuss, note, patient sex and age)
 * whose images follow one by one, each in the section (before_img, now_img, after_img) of its
 * type_id 1, 2 or 3; and the user's editing and deleting of them.
 */
public class Posts {

    private static final String[] SECTIONS = {"before_img", "now_img", "after_img"};
    private static final String[] FIELDS = {"title", "label_id", "complaint", "hpi", "inspect", "discuss", "note"};
    private static final String[] NUMBERS = {"type_id", "room_id", "patient_sex", "patient_age"};

    /**
     * The posted fields as the lists read them: label (the names of the label ids), content (the
     * free-form text, else the diagnosis field) and img (the free-form text's images).
     */
    private static JsonObject fields(JsonObject params, ApiStandIn api) throws ApiError {
        if (Routes.text(params, "title").isEmpty()) {
            throw new ApiError("标题不能为空");
        }
        String diagnose = Routes.text(params, "diagnose");
        if (diagnose.isEmpty() && Routes.text(params, "complaint").isEmpty()) {
            throw new ApiError("内容不能为空");
        }
        JsonObject post = new JsonObject();
        for (String field : FIELDS) {
            post.addProperty(field, Routes.text(params, field));
        }
        for (String field : NUMBERS) {
            String value = Routes.text(params, field);
            post.addProperty(field, value.matches("\\d{1,9}") ? Integer.parseInt(value) : 0);
        }
        StringBuilder label = new StringBuilder();
        for (String labelId : Routes.text(params, "label_id").split(",")) {
            JsonObject one = api.store().find(Discuss.LABELS, "id", labelId.trim());
            if (one != null) {
                label.append(label.length() > 0 ? "; " : "").append(Routes.text(one, "text"));
            }
        }
        post.addProperty("label", label.toString());
        post.addProperty("diagnose", diagnose);
        post.addProperty("content", diagnose.isEmpty() ? Routes.text(params, "content") : diagnose);
        JsonArray img = new JsonArray();
        Matcher m = Pattern.compile("<img\\b[^>]*\\bsrc=\"([^\"]*)\"").matcher(diagnose);
        while (m.find()) {
            img.add(m.group(1));
        }
        post.add("img", img);
        return post;
    }

    /** expertstudio/addpostnew: stores the post of the user user_id; answers its post_id. */
    public static Routes.Route addPost() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject post = fields(params, api);
                JsonObject user = api.store().find(Accounts.USERS, "id", Routes.text(params, "user_id"));
                if (user == null) {
                    throw new ApiError("请先登录");
                }
                post.addProperty("user_id", user.get("id").getAsLong());
                post.addProperty("user_name", Routes.text(user, "realname").isEmpty() ? Routes.text(user, "mobile") : Routes.text(user, "realname"));
                post.addProperty("user_img", Routes.text(user, "avatar"));
                post.addProperty("job_title", Routes.text(user, "job_title"));
                post.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
                post.addProperty("reading", "0");
                post.addProperty("discuss_count", "0");
                post.addProperty("praise", "0");
                for (String section : SECTIONS) {
                    post.add(section, new JsonArray());
                }
                JsonObject stored = api.store().add(Discuss.POSTS, post);
                JsonObject answer = new JsonObject();
                answer.addProperty("post_id", stored.get("id").getAsLong());
                return answer;
            }
        };
    }

    /** The user's (user_id) own post post_id; an error for another's or none. */
    private static JsonObject own(JsonObject params, ApiStandIn api) throws ApiError {
        JsonObject post = api.store().find(Discuss.POSTS, "id", Routes.text(params, "post_id"));
        if (post == null || !Routes.text(post, "user_id").equals(Routes.text(params, "user_id"))) {
            throw new ApiError("帖子不存在");
        }
        return post;
    }

    /** three_Five_Expertstudio/postappheadtwo: the user's own post post_id, to edit. */
    public static Routes.Route ownPost() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                return own(params, api);
            }
        };
    }

    /**
     * three_Five_Expertstudio/updatedpost of a case post (Discuss.updatePost hands over those with
     * diagnose or complaint): the posted fields as addPost keeps them, its room and the sections'
     * images staying (img too, unless free-form).
     */
    static JsonObject edit(JsonObject params, ApiStandIn api) throws ApiError {
        JsonObject post = own(params, api);
        JsonObject change = fields(params, api);
        change.remove("room_id");
        if (Routes.text(change, "diagnose").isEmpty()) {
            change.remove("img");
        }
        return api.store().update(Discuss.POSTS, post.get("id").getAsLong(), change);
    }

    /** three_Five_Expertstudio/deleteimg: the images ids (comma-joined) leave the sections and img of the user's posts. */
    public static Routes.Route deleteImages() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                List<String> ids = Arrays.asList(Routes.text(params, "ids").split("\\s*,\\s*"));
                int removed = 0;
                for (JsonObject post : Lists.where(api, Discuss.POSTS, "user_id", Routes.text(params, "user_id"))) {
                    int before = removed;
                    JsonObject change = new JsonObject();
                    JsonArray img = post.has("img") ? post.getAsJsonArray("img") : new JsonArray();
                    for (String section : SECTIONS) {
                        JsonArray kept = new JsonArray();
                        for (JsonElement one : post.has(section) ? post.getAsJsonArray(section) : new JsonArray()) {
                            if (ids.contains(Routes.text(one.getAsJsonObject(), "id"))) {
                                img.remove(one.getAsJsonObject().get("small_img"));
                                removed++;
                            } else {
                                kept.add(one);
                            }
                        }
                        change.add(section, kept);
                    }
                    change.add("img", img);
                    if (removed > before) {
                        api.store().update(Discuss.POSTS, post.get("id").getAsLong(), change);
                    }
                }
                if (removed == 0) {
                    throw new ApiError("图片不存在");
                }
                api.log("post images deleted: " + Routes.text(params, "ids"));
                return new JsonObject();
            }
        };
    }

    /** three_Five_Expertstudio/deletepost: the user's own post post_id is deleted. */
    public static Routes.Route deletePost() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                api.store().delete(Discuss.POSTS, own(params, api).get("id").getAsLong());
                api.log("post deleted: " + Routes.text(params, "post_id"));
                return new JsonObject();
            }
        };
    }

    /** expertstudio/addpostimg: the newest upload joins section type_id of post post_id, and its img. */
    public static Routes.Route addPostImage() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject post = api.store().find(Discuss.POSTS, "id", Routes.text(params, "post_id"));
                if (post == null) {
                    throw new ApiError("帖子不存在");
                }
                String type = Routes.text(params, "type_id");
                if (!type.matches("[123]")) {
                    throw new ApiError("图片类型错误");
                }
                List<JsonObject> uploads = Routes.newestFirst(api, "upload");
                if (uploads.isEmpty()) {
                    throw new ApiError("请选择图片");
                }
                JsonObject upload = uploads.get(0);
                String url = api.uploadUrl(upload);
                JsonObject one = new JsonObject();
                one.addProperty("id", upload.get("id").getAsLong());
                one.addProperty("small_img", url);
                one.addProperty("big_img", url);
                one.addProperty("type", Integer.parseInt(type));
                String section = SECTIONS[Integer.parseInt(type) - 1];
                JsonObject change = new JsonObject();
                JsonArray images = post.has(section) ? post.getAsJsonArray(section).deepCopy() : new JsonArray();
                images.add(one);
                change.add(section, images);
                JsonArray img = post.has("img") ? post.getAsJsonArray("img").deepCopy() : new JsonArray();
                img.add(url);
                change.add("img", img);
                return api.store().update(Discuss.POSTS, post.get("id").getAsLong(), change);
            }
        };
    }
}
