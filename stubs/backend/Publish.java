// Stand-in for the app's API server (not the real one): the publish forms' own operations.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivator.jiujiugk.common.ThreeDESUtil;

import java.util.List;

/** Whole lookup lists, image uploads, and a training class stored under the fields its lists read. */
public class Publish {

    /** {"items":[every record, in stored order]} (the pickers take the list at once); 2001 when empty. */
    public static Routes.Route all(final String collection) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                List<JsonObject> records = api.store().all(collection);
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
                answer.addProperty("page_count", 1);
                return answer;
            }
        };
    }

    /**
     * {"img_url":..} for the file this request uploaded: the server's handler stores each uploaded
     * file as an "upload" record (with its route) just before the route runs, one request at a time.
     */
    public static Routes.Route uploadImage() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                List<JsonObject> uploads = Routes.newestFirst(api, "upload");
                if (uploads.isEmpty()) {
                    throw new ApiError("请选择图片");
                }
                JsonObject upload = uploads.get(0);
                JsonObject answer = new JsonObject();
                answer.addProperty("img_url", api.uploadUrl(upload));
                return answer;
            }
        };
    }

    /**
     * newfbgkjsb/releasesubmit: stores the posted form plus the fields the training-class lists
     * read (title, doctor_name, type, money_amount, note; is_check 0 until reviewed).
     */
    public static Routes.Route technology(final String collection) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject r = params.deepCopy();
                JsonObject type = api.store().find("tech_type", "id", Routes.text(params, "fb_gkjsb_type_id"));
                if (type == null) {
                    throw new ApiError("研修班模式不存在");
                }
                r.addProperty("title", Routes.text(params, "jishu_name"));
                r.addProperty("doctor_name", Routes.text(params, "name"));
                r.addProperty("type", Routes.text(type, "title"));
                r.addProperty("is_pay", type.has("is_pay") ? type.get("is_pay").getAsInt() : 0);
                String money = Routes.text(params, "money");
                r.addProperty("money_amount", money.matches("\\d+(\\.\\d+)?") ? Float.parseFloat(money) : 0f);
                r.addProperty("note", ThreeDESUtil.des3DecodeCBC(Routes.text(params, "note_iv"), Routes.text(params, "note_code")));
                r.addProperty("is_check", 0);
                return Routes.add(collection).handle(r, api);
            }
        };
    }
}
