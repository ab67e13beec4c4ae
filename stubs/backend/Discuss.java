// Stand-in for the app's API server (not the real one): case discussion's own operations.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Posts ("post"), their labels ("post_label": text, image, describe), hot topics ("hot_topic":
 * hot_name, img, describe), comments ("post_comment"), collects and praises. A post's label_id is a
 * comma list of label ids, hot_id its hot topic; lists are newest first, paged as Routes.list.
 */
public class Discuss {

    static final String POSTS = "post";
    static final String LABELS = "post_label";
    static final String HOT_TOPICS = "hot_topic";
    static final String COMMENTS = "post_comment";
    static final String COLLECTS = "post_collect";
    static final String PRAISES = "post_praise";

    /** Which posts a list shows. */
    private interface Filter {
        boolean keep(JsonObject post, JsonObject params);
    }

    /** expertstudio/label: every label, with label_name (its text) and count (its posts); 2001 when none. */
    public static Routes.Route labels() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                List<JsonObject> labels = api.store().all(LABELS);
                if (labels.isEmpty()) {
                    throw new ApiError(2001, "暂无数据");
                }
                JsonArray items = new JsonArray();
                for (JsonObject label : labels) {
                    items.add(withCount(label, api));
                }
                JsonObject answer = new JsonObject();
                answer.add("items", items);
                answer.addProperty("count", labels.size());
                answer.addProperty("page_count", 1);
                return answer;
            }
        };
    }

    /** expertstudio/titlelabel: the label label_id with its count. */
    public static Routes.Route label() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject label = api.store().find(LABELS, "id", Routes.text(params, "label_id"));
                if (label == null) {
                    throw new ApiError("标签不存在");
                }
                return withCount(label, api);
            }
        };
    }

    private static JsonObject withCount(JsonObject label, ApiStandIn api) {
        int count = 0;
        for (JsonObject post : api.store().all(POSTS)) {
            count += hasLabel(post, Routes.text(label, "id")) ? 1 : 0;
        }
        label.addProperty("label_name", Routes.text(label, "text"));
        label.addProperty("count", count);
        return label;
    }

    private static boolean hasLabel(JsonObject post, String labelId) {
        return Arrays.asList(Routes.text(post, "label_id").split("\\s*,\\s*")).contains(labelId);
    }

    /** expertstudio/hotlist: hot topics, each with count_tie (its posts) and count_du (their readings). */
    public static Routes.Route hotTopics() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                List<JsonObject> topics = Routes.newestFirst(api, HOT_TOPICS);
                List<JsonObject> posts = api.store().all(POSTS);
                for (JsonObject topic : topics) {
                    int count = 0;
                    long reading = 0;
                    for (JsonObject post : posts) {
                        if (Routes.text(post, "hot_id").equals(Routes.text(topic, "id"))) {
                            count++;
                            reading += Long.parseLong(Routes.text(post, "reading").matches("\\d{1,12}") ? Routes.text(post, "reading") : "0");
                        }
                    }
                    topic.addProperty("count_tie", "" + count);
                    topic.addProperty("count_du", "" + reading);
                }
                return page(topics, params);
            }
        };
    }

    /** expertstudio/homepostlist: every post. */
    public static Routes.Route allPosts() {
        return posts(new Filter() {
            @Override
            public boolean keep(JsonObject post, JsonObject params) {
                return true;
            }
        });
    }

    /** expertstudio/labelpostlist: the posts with label label_id. */
    public static Routes.Route labelPosts() {
        return posts(new Filter() {
            @Override
            public boolean keep(JsonObject post, JsonObject params) {
                return hasLabel(post, Routes.text(params, "label_id"));
            }
        });
    }

    /** expertstudio/hotpostlist: the posts under hot topic hot_id. */
    public static Routes.Route hotPosts() {
        return posts(new Filter() {
            @Override
            public boolean keep(JsonObject post, JsonObject params) {
                return Routes.text(post, "hot_id").equals(Routes.text(params, "hot_id"));
            }
        });
    }

    /** expertstudio/search: the posts whose title or content holds kw (ignoring case). */
    public static Routes.Route search() {
        return posts(new Filter() {
            @Override
            public boolean keep(JsonObject post, JsonObject params) {
                String kw = Routes.text(params, "kw").toLowerCase(Locale.ROOT);
                return !kw.isEmpty() && (Routes.text(post, "title").toLowerCase(Locale.ROOT).contains(kw)
                        || Routes.text(post, "content").toLowerCase(Locale.ROOT).contains(kw));
            }
        });
    }

    private static Routes.Route posts(final Filter filter) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                List<JsonObject> kept = new ArrayList<JsonObject>();
                for (JsonObject post : Routes.newestFirst(api, POSTS)) {
                    if (filter.keep(post, params)) {
                        kept.add(post);
                    }
                }
                return page(kept, params);
            }
        };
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

    /**
     * expertstudio/addhot: a post (type_id 3) under hot topic hot_id by the user user_id, its images
     * being those of its content; answers the stored post (its id).
     */
    public static Routes.Route addHot() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                if (Routes.text(params, "title").isEmpty() || Routes.text(params, "content").isEmpty()) {
                    throw new ApiError("标题和内容不能为空");
                }
                if (api.store().find(HOT_TOPICS, "id", Routes.text(params, "hot_id")) == null) {
                    throw new ApiError("热议话题不存在");
                }
                JsonObject user = api.store().find(Accounts.USERS, "id", Routes.text(params, "user_id"));
                if (user == null) {
                    throw new ApiError("请先登录");
                }
                JsonObject post = new JsonObject();
                post.addProperty("title", Routes.text(params, "title"));
                post.addProperty("content", Routes.text(params, "content"));
                post.addProperty("hot_id", Routes.text(params, "hot_id"));
                post.addProperty("type_id", 3);
                post.addProperty("user_id", user.get("id").getAsLong());
                post.addProperty("user_name", Routes.text(user, "realname").isEmpty() ? Routes.text(user, "mobile") : Routes.text(user, "realname"));
                post.addProperty("user_img", Routes.text(user, "avatar"));
                post.addProperty("job_title", Routes.text(user, "job_title"));
                post.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
                post.addProperty("reading", "0");
                post.addProperty("discuss_count", "0");
                post.addProperty("praise", "0");
                setImages(post);
                return Routes.add(POSTS).handle(post, api);
            }
        };
    }

    /** img: the sources of the content's images; before_img: the same as {small_img, big_img}. */
    private static void setImages(JsonObject post) {
        JsonArray img = new JsonArray();
        JsonArray before = new JsonArray();
        Matcher m = Pattern.compile("<img\\b[^>]*\\bsrc=\"([^\"]*)\"").matcher(Routes.text(post, "content"));
        while (m.find()) {
            img.add(m.group(1));
            JsonObject one = new JsonObject();
            one.addProperty("small_img", m.group(1));
            one.addProperty("big_img", m.group(1));
            one.addProperty("type", 1);
            before.add(one);
        }
        post.add("img", img);
        post.add("before_img", before);
    }

    /**
     * three_Five_Expertstudio/postapphead: post post_id, read once more, with is_collect and
     * is_praise of the user user_id.
     */
    public static Routes.Route postHead() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject post = findPost(params, api);
                String reading = Routes.text(post, "reading");
                JsonObject change = new JsonObject();
                change.addProperty("reading", "" + ((reading.matches("\\d{1,12}") ? Long.parseLong(reading) : 0) + 1));
                post = api.store().update(POSTS, post.get("id").getAsLong(), change);
                post.addProperty("is_collect", mark(COLLECTS, params, api) == null ? 0 : 1);
                post.addProperty("is_praise", mark(PRAISES, params, api) == null ? 0 : 1);
                return post;
            }
        };
    }

    private static JsonObject findPost(JsonObject params, ApiStandIn api) throws ApiError {
        JsonObject post = api.store().find(POSTS, "id", Routes.text(params, "post_id"));
        if (post == null) {
            throw new ApiError("帖子不存在");
        }
        return post;
    }

    /** The user's collect or praise record of the post, or null. */
    private static JsonObject mark(String collection, JsonObject params, ApiStandIn api) {
        String postId = Routes.text(params, "post_id").isEmpty() ? Routes.text(params, "discuss_id") : Routes.text(params, "post_id");
        for (JsonObject r : api.store().all(collection)) {
            if (Routes.text(r, "post_id").equals(postId) && Routes.text(r, "user_id").equals(Routes.text(params, "user_id"))) {
                return r;
            }
        }
        return null;
    }

    /**
     * three_Five_Expertstudio/updatedpost: the post post_id gets the posted title and content (a
     * case post, sent with diagnose or complaint, its fields: Posts.edit); answers it with its post_id.
     */
    public static Routes.Route updatePost() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject post = findPost(params, api);
                if (!Routes.text(post, "user_id").equals(Routes.text(params, "user_id"))) {
                    throw new ApiError("只能修改自己的帖子");
                }
                JsonObject r;
                if (params.has("diagnose") || params.has("complaint")) {
                    r = Posts.edit(params, api);
                } else {
                    JsonObject change = new JsonObject();
                    change.addProperty("title", Routes.text(params, "title"));
                    change.addProperty("content", Routes.text(params, "content"));
                    setImages(change);
                    r = api.store().update(POSTS, post.get("id").getAsLong(), change);
                }
                r.add("post_id", r.get("id"));
                return r;
            }
        };
    }

    /** expertstudiodiscuss/listone: the comments of post post_id. */
    public static Routes.Route comments() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                List<JsonObject> kept = new ArrayList<JsonObject>();
                for (JsonObject c : Routes.newestFirst(api, COMMENTS)) {
                    if (Routes.text(c, "post_id").equals(Routes.text(params, "post_id"))) {
                        kept.add(c);
                    }
                }
                return page(kept, params);
            }
        };
    }

    /** expertstudiodiscuss/stairone: the user's comment on post post_id; the post counts it. */
    public static Routes.Route addComment() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject post = findPost(params, api);
                JsonObject user = api.store().find(Accounts.USERS, "id", Routes.text(params, "user_id"));
                if (user == null) {
                    throw new ApiError("请先登录");
                }
                if (Routes.text(params, "content").isEmpty()) {
                    throw new ApiError("请先输入评论");
                }
                JsonObject c = new JsonObject();
                c.addProperty("post_id", post.get("id").getAsLong());
                c.addProperty("user_id", user.get("id").getAsLong());
                c.addProperty("issuer", Routes.text(user, "realname"));
                c.addProperty("issuer_img", Routes.text(user, "avatar"));
                c.addProperty("content", Routes.text(params, "content"));
                c.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
                c.add("img", new JsonArray());
                c.add("big_img", new JsonArray());
                JsonObject stored = api.store().add(COMMENTS, c);
                String count = Routes.text(post, "discuss_count");
                JsonObject change = new JsonObject();
                change.addProperty("discuss_count", "" + ((count.matches("\\d{1,12}") ? Long.parseLong(count) : 0) + 1));
                api.store().update(POSTS, post.get("id").getAsLong(), change);
                return stored;
            }
        };
    }

    /** expertstudio/collect: is_collect 1 collects post post_id for the user, 0 uncollects it. */
    public static Routes.Route collect() {
        return mark(COLLECTS, "is_collect");
    }

    /** expertstudiodiscuss/praisepost: praises post discuss_id, or takes the user's praise back. */
    public static Routes.Route praise() {
        return mark(PRAISES, null);
    }

    /** Sets the mark to param onParam ("1" on, else off), or toggles it when onParam is null. */
    private static Routes.Route mark(final String collection, final String onParam) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject post = api.store().find(POSTS, "id", Routes.text(params, "post_id").isEmpty()
                        ? Routes.text(params, "discuss_id") : Routes.text(params, "post_id"));
                if (post == null) {
                    throw new ApiError("帖子不存在");
                }
                JsonObject mark = mark(collection, params, api);
                boolean on = onParam == null ? mark == null : "1".equals(Routes.text(params, onParam));
                if (on && mark == null) {
                    JsonObject r = new JsonObject();
                    r.addProperty("post_id", post.get("id").getAsLong());
                    r.addProperty("user_id", Routes.text(params, "user_id"));
                    api.store().add(collection, r);
                } else if (!on && mark != null) {
                    api.store().delete(collection, mark.get("id").getAsLong());
                }
                if (collection.equals(PRAISES)) {
                    String praise = Routes.text(post, "praise");
                    long count = (praise.matches("\\d{1,12}") ? Long.parseLong(praise) : 0) + (on == (mark == null) ? (on ? 1 : -1) : 0);
                    JsonObject change = new JsonObject();
                    change.addProperty("praise", "" + Math.max(0, count));
                    api.store().update(POSTS, post.get("id").getAsLong(), change);
                }
                return new JsonObject();
            }
        };
    }
}
