// Stand-in for the app's API server (not the real one): publishing a case post and its images.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Case posts (Discuss.POSTS) as ActivityPublishDiscussPost sends them: free-form (diagnose, an
 * HTML text) or by fields (complaint, hpi, inspect, content, discuss, note, patient sex and age)
 * whose images follow one by one, each in the section (before_img, now_img, after_img) of its
 * type_id 1, 2 or 3.
 */
public class Posts {

    private static final String[] SECTIONS = {"before_img", "now_img", "after_img"};
    private static final String[] FIELDS = {"title", "label_id", "complaint", "hpi", "inspect", "discuss", "note"};
    private static final String[] NUMBERS = {"type_id", "room_id", "patient_sex", "patient_age"};

    /** expertstudio/addpostnew: stores the post of the user user_id; answers its post_id. */
    public static Routes.Route addPost() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                if (Routes.text(params, "title").isEmpty()) {
                    throw new ApiError("标题不能为空");
                }
                String diagnose = Routes.text(params, "diagnose");
                if (diagnose.isEmpty() && Routes.text(params, "complaint").isEmpty()) {
                    throw new ApiError("内容不能为空");
                }
                JsonObject user = api.store().find(Accounts.USERS, "id", Routes.text(params, "user_id"));
                if (user == null) {
                    throw new ApiError("请先登录");
                }
                JsonObject post = new JsonObject();
                for (String field : FIELDS) {
                    post.addProperty(field, Routes.text(params, field));
                }
                for (String field : NUMBERS) {
                    String value = Routes.text(params, field);
                    post.addProperty(field, value.matches("\\d{1,9}") ? Integer.parseInt(value) : 0);
                }
                // label: the names of the posted label ids, as the lists show them.
                StringBuilder label = new StringBuilder();
                for (String labelId : Routes.text(params, "label_id").split(",")) {
                    JsonObject one = api.store().find(Discuss.LABELS, "id", labelId.trim());
                    if (one != null) {
                        label.append(label.length() > 0 ? "; " : "").append(Routes.text(one, "text"));
                    }
                }
                post.addProperty("label", label.toString());
                post.addProperty("diagnose", diagnose);
                // The lists show content: the free-form text, else the diagnosis field.
                post.addProperty("content", diagnose.isEmpty() ? Routes.text(params, "content") : diagnose);
                post.addProperty("user_id", user.get("id").getAsLong());
                post.addProperty("user_name", Routes.text(user, "realname").isEmpty() ? Routes.text(user, "mobile") : Routes.text(user, "realname"));
                post.addProperty("user_img", Routes.text(user, "avatar"));
                post.addProperty("job_title", Routes.text(user, "job_title"));
                post.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
                post.addProperty("reading", "0");
                post.addProperty("discuss_count", "0");
                post.addProperty("praise", "0");
                JsonArray img = new JsonArray();
                Matcher m = Pattern.compile("<img\\b[^>]*\\bsrc=\"([^\"]*)\"").matcher(diagnose);
                while (m.find()) {
                    img.add(m.group(1));
                }
                post.add("img", img);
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
                String url = api.getBaseUrl() + "/uploads/" + upload.get("id").getAsLong() + "/" + Routes.text(upload, "filename");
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
