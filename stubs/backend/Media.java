// Stand-in for the app's API server (not the real one): meetings, courses, open classes, videos.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivator.jiujiugk.common.ThreeDESUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * The centres' lists (only records with is_check 1 are public; each answer carries the asking
 * user's "collect"), their banners, the sign-ups, and the detail
 * pages as plain HTML made from the stored record (with the jiujiugk:// links the app's web view
 * follows).
 */
public class Media {
    static final String MEETING = "meeting";
    static final String TECH = "technology";
    static final String OPEN_CLASS = "open_class";
    static final String VIDEO = "video";
    private static final int BANNER_SIZE = 5;

    private static boolean checked(JsonObject r) {
        return "1".equals(Routes.text(r, "is_check"));
    }

    private static boolean collected(ApiStandIn api, String userId, String typeId, JsonObject r) {
        for (JsonObject c : api.store().all(Lists.COLLECT)) {
            if (Routes.text(c, "user_id").equals(userId) && Routes.text(c, "type_id").equals(typeId)
                    && Routes.text(c, "project_id").equals(Routes.text(r, "id"))) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject withCollect(ApiStandIn api, JsonObject params, String typeId, JsonObject r) {
        JsonObject copy = r.deepCopy();
        copy.addProperty("collect", collected(api, Routes.text(params, "user_id"), typeId, r) ? 1 : 0);
        return copy;
    }

    /** "yyyy" or "yyyy-MM" (params year, month) that start_time begins with; "" for any. */
    private static String timePrefix(JsonObject params) {
        String year = Routes.text(params, "year");
        String month = Routes.text(params, "month");
        return year.isEmpty() ? "" : month.isEmpty() ? year : year + "-" + month;
    }

    private static List<JsonObject> checkedMeetings(ApiStandIn api, String timePrefix) {
        List<JsonObject> kept = new ArrayList<JsonObject>();
        for (JsonObject r : Routes.newestFirst(api, MEETING)) {
            if (checked(r) && Routes.text(r, "start_time").startsWith(timePrefix)) {
                kept.add(r);
            }
        }
        return kept;
    }

    /** All the items in one answer (not paged); 2001 when none. */
    private static JsonObject items(List<JsonObject> records) throws ApiError {
        if (records.isEmpty()) {
            throw new ApiError(2001, "暂无数据");
        }
        JsonArray items = new JsonArray();
        for (JsonObject r : records) {
            items.add(r);
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        answer.addProperty("count", records.size());
        return answer;
    }

    /** The first BANNER_SIZE records that have an image in field img, as {id, <field>}. */
    private static JsonObject banner(List<JsonObject> records, String field, String imgField) throws ApiError {
        List<JsonObject> kept = new ArrayList<JsonObject>();
        for (JsonObject r : records) {
            if (!Routes.text(r, imgField).isEmpty() && kept.size() < BANNER_SIZE) {
                JsonObject b = new JsonObject();
                b.add("id", r.get("id"));
                b.addProperty(field, Routes.text(r, imgField));
                kept.add(b);
            }
        }
        return items(kept);
    }

    /** newmeeting/list: public meetings by year/month and label_id (ids joined by ","), paged. */
    public static Routes.Route meetings() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                Set<String> labels = new HashSet<String>();
                for (String id : Routes.text(params, "label_id").split(",")) {
                    if (!id.trim().isEmpty()) {
                        labels.add(id.trim());
                    }
                }
                List<JsonObject> kept = new ArrayList<JsonObject>();
                for (JsonObject r : checkedMeetings(api, timePrefix(params))) {
                    if (labels.isEmpty() || labels.contains(Routes.text(r, "label_id"))) {
                        kept.add(withCollect(api, params, "2", r));
                    }
                }
                return Lists.page(kept, params);
            }
        };
    }

    /** newmeeting/getyear: the years of the public meetings' start times, latest first. */
    public static Routes.Route meetingYears() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                Set<String> years = new TreeSet<String>(Collections.reverseOrder());
                for (JsonObject r : checkedMeetings(api, "")) {
                    String time = Routes.text(r, "start_time");
                    if (time.matches("\\d{4}.*")) {
                        years.add(time.substring(0, 4));
                    }
                }
                List<JsonObject> kept = new ArrayList<JsonObject>();
                for (String year : years) {
                    JsonObject y = new JsonObject();
                    y.addProperty("year", year);
                    kept.add(y);
                }
                return items(kept);
            }
        };
    }

    /** three_Six_Meeting/get_label: the meeting labels that the public meetings of year/month carry. */
    public static Routes.Route meetingLabels() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                Set<String> used = new HashSet<String>();
                for (JsonObject r : checkedMeetings(api, timePrefix(params))) {
                    used.add(Routes.text(r, "label_id"));
                }
                List<JsonObject> kept = new ArrayList<JsonObject>();
                for (JsonObject label : api.store().all("meeting_label")) {
                    if (used.contains(Routes.text(label, "id"))) {
                        kept.add(label);
                    }
                }
                return items(kept);
            }
        };
    }

    /** newmeeting/carousel: the newest public meetings with a poster, as {id, img}. */
    public static Routes.Route meetingCarousel() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                return banner(checkedMeetings(api, ""), "img", "img");
            }
        };
    }

    /**
     * The records of a collection whose id is named by field idField of the user's records in
     * applyCollection (newmeeting/applylist: meeting_apply.meeting_id; newfbgkjsb/applylist:
     * tech_apply.gkjsb_id), each with the user's collect.
     */
    public static Routes.Route applied(final String applyCollection, final String idField,
                                       final String collection, final String typeId) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                List<JsonObject> kept = new ArrayList<JsonObject>();
                Set<String> seen = new HashSet<String>();
                for (JsonObject apply : Lists.where(api, applyCollection, "user_id", Routes.text(params, "user_id"))) {
                    JsonObject r = api.store().find(collection, "id", Routes.text(apply, idField));
                    if (r != null && seen.add(Routes.text(r, "id"))) {
                        kept.add(withCollect(api, params, typeId, r));
                    }
                }
                return Lists.page(kept, params);
            }
        };
    }

    /**
     * three_Five_Meeting/join (meetings) and three_Five_Meeting/jsbJoin (paid courses): stores the
     * sign-up in applies (not signed in, a verify code, paid when the fee is nothing, the order's
     * time) and answers its order {order_id, order_sn}; a second sign-up of the same user answers
     * error 1003 with the first one's order.
     */
    public static Routes.Route join(final String collection, final String applies, final String idField,
                                    final String missing, final String again) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                String itemId = Routes.text(params, idField);
                JsonObject item = api.store().find(collection, "id", itemId);
                if (item == null) {
                    throw new ApiError(missing);
                }
                for (JsonObject apply : Lists.where(api, applies, idField, itemId)) {
                    if (Routes.text(apply, "user_id").equals(Routes.text(params, "user_id"))) {
                        throw new ApiError(1003, again, order(apply));
                    }
                }
                JsonObject apply = params.deepCopy();
                boolean free = !Routes.text(item, "money_amount").matches(".*[1-9].*");
                apply.addProperty("is_come", "未签到");
                apply.addProperty("order_status", free ? "已缴费" : "未缴费");
                apply.addProperty("verify_id", String.format("%06d", api.random.nextInt(1000000)));
                apply.addProperty("order_sn", collection.substring(0, 1).toUpperCase() + System.currentTimeMillis() + api.random.nextInt(1000));
                apply.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                return order((JsonObject) Routes.add(applies).handle(apply, api));
            }
        };
    }

    /** A sign-up's order: its order_sn is its id too (Orders finds a meeting's or a course's by it). */
    private static JsonObject order(JsonObject apply) {
        JsonObject order = new JsonObject();
        order.addProperty("order_id", Routes.text(apply, "order_sn"));
        order.addProperty("order_sn", Routes.text(apply, "order_sn"));
        return order;
    }

    /** newfbgkjsb/join: stores the application to a free course; one per user and course. */
    public static Routes.Route joinCourse() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                String courseId = Routes.text(params, "gkjsb_id");
                if (api.store().find(TECH, "id", courseId) == null) {
                    throw new ApiError("研修班不存在");
                }
                for (JsonObject apply : Lists.where(api, "tech_apply", "gkjsb_id", courseId)) {
                    if (Routes.text(apply, "user_id").equals(Routes.text(params, "user_id"))) {
                        throw new ApiError("您已申请该研修班");
                    }
                }
                JsonObject apply = params.deepCopy();
                apply.addProperty("is_come", "未签到");
                apply.addProperty("order_status", "未缴费");
                return Routes.add("tech_apply").handle(apply, api);
            }
        };
    }

    /** newfbgkjsb/list: the public courses, paged. */
    public static Routes.Route courses() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                List<JsonObject> kept = new ArrayList<JsonObject>();
                for (JsonObject r : Routes.newestFirst(api, TECH)) {
                    if (checked(r)) {
                        kept.add(withCollect(api, params, "1", r));
                    }
                }
                return Lists.page(kept, params);
            }
        };
    }

    /** fbgkjsb/fbjsbimgs: the newest public courses with an image, as {id, main_img}. */
    public static Routes.Route courseBanner() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                List<JsonObject> kept = new ArrayList<JsonObject>();
                for (JsonObject r : Routes.newestFirst(api, TECH)) {
                    if (checked(r)) {
                        kept.add(r);
                    }
                }
                return banner(kept, "main_img", "small_img");
            }
        };
    }

    /**
     * fbgkk/list: param typeid 0 all open classes (paged), 1 the banner (the most watched with a
     * picture), 2 the previews (those with a notice).
     */
    public static Routes.Route openClasses() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                List<JsonObject> all = Routes.newestFirst(api, OPEN_CLASS);
                String type = Routes.text(params, "typeid");
                if (type.equals("1")) {
                    List<JsonObject> byClick = new ArrayList<JsonObject>();
                    for (JsonObject r : all) {
                        if (!Routes.text(r, "litpic").isEmpty()) {
                            byClick.add(r);
                        }
                    }
                    Collections.sort(byClick, new Comparator<JsonObject>() {
                        @Override
                        public int compare(JsonObject a, JsonObject b) {
                            return Long.compare(number(b, "click"), number(a, "click"));
                        }
                    });
                    return items(byClick.subList(0, Math.min(BANNER_SIZE, byClick.size())));
                } else if (type.equals("2")) {
                    List<JsonObject> previews = new ArrayList<JsonObject>();
                    for (JsonObject r : all) {
                        if (!Routes.text(r, "notice").isEmpty()) {
                            previews.add(r);
                        }
                    }
                    return items(previews);
                }
                return Lists.page(all, params);
            }
        };
    }

    private static long number(JsonObject r, String field) {
        String v = Routes.text(r, field);
        return v.matches("\\d{1,18}") ? Long.parseLong(v) : 0;
    }

    /** fbvideo/list: param type_id 0 every video, else the videos of that type_id (1 学术, 2 会议), paged. */
    public static Routes.Route videos() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                String type = Routes.text(params, "type_id");
                List<JsonObject> kept = new ArrayList<JsonObject>();
                for (JsonObject r : Routes.newestFirst(api, VIDEO)) {
                    if (type.equals("0") || type.equals(Routes.text(r, "type_id"))) {
                        kept.add(r);
                    }
                }
                return Lists.page(kept, params);
            }
        };
    }

    /** fbvideo/headimg: the newest videos with a banner image (videost). */
    public static Routes.Route videoBanner() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                List<JsonObject> kept = new ArrayList<JsonObject>();
                for (JsonObject r : Routes.newestFirst(api, VIDEO)) {
                    if (!Routes.text(r, "videost").isEmpty() && kept.size() < BANNER_SIZE) {
                        kept.add(r);
                    }
                }
                return items(kept);
            }
        };
    }

    /**
     * A detail page (newmeeting/info, technology/info, video/info, openclass/info): the record
     * with param id as plain HTML, its text fields named in fields, its rich text (field html
     * shown as is), and its jiujiugk link: signup (meetings and courses carry the record, as
     * FragmentWebView reads it) or, when the app passed a title, share.
     */
    public static Routes.Route page(final String route, final String collection, final String signup,
                                    final String html, final String... fields) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject r = api.store().find(collection, "id", Routes.text(params, "id"));
                if (r == null) {
                    return ApiStandIn.html("<html><body><p>内容不存在</p></body></html>");
                }
                StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
                for (String field : fields) {
                    page.append("<p class=\"").append(field).append("\">").append(escape(Routes.text(r, field))).append("</p>");
                }
                if (html != null) {
                    page.append("<div class=\"").append(html).append("\">").append(Routes.text(r, html)).append("</div>");
                }
                if (signup != null) {
                    page.append("<a id=\"signup\" href=\"jiujiugk://signup/").append(signup).append('?')
                            .append(encrypted(api, r)).append("\">报名</a>");
                }
                if (!Routes.text(params, "title").isEmpty()) {
                    JsonObject share = new JsonObject();
                    share.addProperty("share_url", api.getBaseUrl() + "/index.php?r=" + route + "&id=" + Routes.text(r, "id"));
                    share.addProperty("small_img", Routes.text(params, "img"));
                    share.addProperty("title", Routes.text(params, "title"));
                    share.addProperty("des", Routes.text(r, fields[0]));
                    page.append("<a id=\"share\" href=\"jiujiugk://share?").append(encrypted(api, share)).append("\">分享</a>");
                }
                return ApiStandIn.html(page.append("</body></html>").toString());
            }
        };
    }

    /**
     * The page of the record that param idParam names (post_id, room_id, doctor_id); a follow-up
     * period's wc_survey_id (its record's id * 100 + n, see FollowUp) names its record.
     */
    public static Routes.Route pageBy(final String idParam, final Routes.Route page) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject byId = params.deepCopy();
                String id = Routes.text(params, idParam);
                boolean period = idParam.equals("wc_survey_id") && id.matches("\\d{3,18}");
                byId.addProperty("id", period ? id.substring(0, id.length() - 2) : id);
                return page.handle(byId, api);
            }
        };
    }

    /**
     * The "其他视频" list (FragmentVideo's setting shared_video_other_url points here): the records
     * of polyv_video (vid, title, author, authororg, videopic, content, keyword) as the XML that
     * PolyvUtil reads, a ds element each, served as a page.
     */
    public static Routes.Route polyvVideos() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) {
                String[] tags = {"vid", "title", "Author", "AuthorOrg", "VideoPic", "Content", "Keyword"};
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><NewDataSet>");
                for (JsonObject r : api.store().all("polyv_video")) {
                    xml.append("<ds>");
                    for (String tag : tags) {
                        xml.append('<').append(tag).append('>').append(escape(Routes.text(r, tag.toLowerCase())))
                                .append("</").append(tag).append('>');
                    }
                    xml.append("</ds>");
                }
                return ApiStandIn.html(xml.append("</NewDataSet>").toString());
            }
        };
    }

    /** "iv&code" of the JSON, as the app's web view decodes link parameters. */
    private static String encrypted(ApiStandIn api, JsonObject json) {
        String iv = String.format("%08d", api.random.nextInt(100000000));
        return iv + "&" + ThreeDESUtil.des3EncodeCBC(iv, ApiStandIn.GSON.toJson(json));
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
