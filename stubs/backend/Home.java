// Stand-in for the app's API server (not the real one): the home tab's banner, popup and recommended sections.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** The home tab: banner, activity popup, and the newest records of each recommended section. */
public class Home {
    static final String BANNERS = "home_banner";
    static final String POPUPS = "popup_window";

    /** home/return: the banners (img_url and the jump fields type_id, rec_id, src_url), newest first. */
    public static Routes.Route banners() {
        return latest(BANNERS);
    }

    /** three_Six_Activity/popupwindow: the newest popup that has an image; none answers 2001. */
    public static Routes.Route popup() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                for (JsonObject r : Routes.newestFirst(api, POPUPS)) {
                    if (!Routes.text(r, "img_url").isEmpty()) {
                        return r;
                    }
                }
                throw new ApiError(2001, "暂无数据");
            }
        };
    }

    /**
     * The collection's records, newest first, one page: every user sees the same recommendations,
     * so the user_id that the app sends along does not filter them.
     */
    public static Routes.Route latest(final String collection) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                return Lists.page(Routes.newestFirst(api, collection), params);
            }
        };
    }

    /** three_Four_Homepage/gkk: the newest open classes, their cover and lecturer as small_img and author. */
    public static Routes.Route openClasses() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                List<JsonObject> kept = new ArrayList<JsonObject>();
                for (JsonObject r : Routes.newestFirst(api, Media.OPEN_CLASS)) {
                    JsonObject c = r.deepCopy();
                    if (!c.has("small_img")) {
                        c.addProperty("small_img", Routes.text(r, "litpic"));
                    }
                    if (!c.has("author")) {
                        c.addProperty("author", Routes.text(r, "zhuanjia"));
                    }
                    kept.add(c);
                }
                return Lists.page(kept, params);
            }
        };
    }
}
