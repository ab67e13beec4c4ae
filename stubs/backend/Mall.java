// Stand-in for the app's API server (not the real one): the points mall routes (goods, sign-in,
// delivery addresses, exchange orders) and the lucky draw.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * Collections: "user" (its "integral" is the points), "jf_goods" ({goods_name, pic, price,
 * details, category_id, imgs:[urls]}), "jf_spec" ({goods_id, spec1, spec2, stock, price,
 * price_rmb}), "jf_recommend" (mall banners), "jf_sign", "jf_address", "jf_order",
 * "prize" ({goods_id, name, img, probability}),
 * "prize_rule" ({jishu, spend, free_times, text}), "prize_record".
 */
class Mall {

    /** Points that one day's sign-in gives. */
    static final int SIGN_POINTS = 5;

    static String today() {
        return LocalDate.now().toString();
    }

    /** The signed-in user's record (param user_id). */
    static JsonObject user(ApiStandIn api, JsonObject params) throws ApiError {
        JsonObject user = api.store().find("user", "id", Routes.text(params, "user_id"));
        if (user == null) {
            throw new ApiError("请先登录");
        }
        return user;
    }

    static int points(JsonObject user) {
        String p = Routes.text(user, "integral");
        return p.isEmpty() ? 0 : Integer.parseInt(p);
    }

    static int setPoints(ApiStandIn api, JsonObject user, int points) {
        JsonObject fields = new JsonObject();
        fields.addProperty("integral", points);
        api.store().update("user", user.get("id").getAsLong(), fields);
        return points;
    }

    /** An address with its region names, as ModelDelAddress reads it. */
    static JsonObject address(ApiStandIn api, JsonObject a) {
        JsonObject out = a.deepCopy();
        out.addProperty("province", areaTitle(api, "province", Routes.text(a, "province_id")));
        out.addProperty("city", areaTitle(api, "city", Routes.text(a, "city_id")));
        out.addProperty("district", areaTitle(api, "district", Routes.text(a, "district_id")));
        return out;
    }

    static String areaTitle(ApiStandIn api, String collection, String id) {
        JsonObject area = api.store().find(collection, "id", id);
        return area == null ? "" : Routes.text(area, "title");
    }

    static String addressText(JsonObject address) {
        return Routes.text(address, "province") + " " + Routes.text(address, "city") + " "
                + Routes.text(address, "district") + " " + Routes.text(address, "text");
    }

    /** jfgoods/current: {integral, text: the newest delivery address, "" for none}. */
    static Routes.Route current() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject user = user(api, params);
                List<JsonObject> addresses = Lists.where(api, "jf_address", "user_id", Routes.text(params, "user_id"));
                JsonObject answer = new JsonObject();
                answer.addProperty("integral", "" + points(user));
                answer.addProperty("text", addresses.isEmpty() ? "" : addressText(address(api, addresses.get(0))));
                return answer;
            }
        };
    }

    static boolean signedToday(ApiStandIn api, JsonObject params) {
        for (JsonObject s : Lists.where(api, "jf_sign", "user_id", Routes.text(params, "user_id"))) {
            if (today().equals(Routes.text(s, "date"))) {
                return true;
            }
        }
        return false;
    }

    /** jfgoods/sign: {sign: 1 when signed in today, else 0}. */
    static Routes.Route sign() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject answer = new JsonObject();
                answer.addProperty("sign", signedToday(api, params) ? 1 : 0);
                return answer;
            }
        };
    }

    /** jfgoods/whatsign: signs in for today (SIGN_POINTS once a day); {sign:1, integral}. */
    static Routes.Route signIn() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject user = user(api, params);
                int points = points(user);
                if (!signedToday(api, params)) {
                    JsonObject record = new JsonObject();
                    record.add("user_id", params.get("user_id"));
                    record.addProperty("date", today());
                    api.store().add("jf_sign", record);
                    points = setPoints(api, user, points + SIGN_POINTS);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("sign", 1);
                answer.addProperty("integral", "" + points);
                return answer;
            }
        };
    }

    /** jfgoods/details: the goods of param category_id, oldest first. */
    static Routes.Route goods() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonArray items = new JsonArray();
                for (JsonObject g : api.store().all("jf_goods")) {
                    if (Routes.text(g, "category_id").equals(Routes.text(params, "category_id"))) {
                        items.add(g);
                    }
                }
                return FollowUp.items(items);
            }
        };
    }

    static JsonObject goodsById(ApiStandIn api, String id) throws ApiError {
        JsonObject g = api.store().find("jf_goods", "id", id);
        if (g == null) {
            throw new ApiError("商品不存在");
        }
        return g;
    }

    /** jfgoods/goodsdetails: {data: the goods, items: its specs}. */
    static Routes.Route goodsDetails() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject answer = new JsonObject();
                answer.add("data", goodsById(api, Routes.text(params, "id")));
                JsonArray specs = new JsonArray();
                for (JsonObject s : api.store().all("jf_spec")) {
                    if (Routes.text(s, "goods_id").equals(Routes.text(params, "id"))) {
                        specs.add(s);
                    }
                }
                answer.add("items", specs);
                return answer;
            }
        };
    }

    /** jfdelivery/carousel: the goods' pictures ({items:[{img_url}]}). */
    static Routes.Route carousel() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject g = goodsById(api, Routes.text(params, "good_id"));
                JsonArray items = new JsonArray();
                for (JsonElement img : FollowUp.array(g, "imgs")) {
                    JsonObject item = new JsonObject();
                    item.add("img_url", img);
                    items.add(item);
                }
                return FollowUp.items(items);
            }
        };
    }

    /** jfdelivery/details: the user's addresses, newest first ({items:[]} when none). */
    static Routes.Route addresses() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonArray items = new JsonArray();
                for (JsonObject a : Lists.where(api, "jf_address", "user_id", Routes.text(params, "user_id"))) {
                    items.add(address(api, a));
                }
                JsonObject answer = new JsonObject();
                answer.add("items", items);
                return answer;
            }
        };
    }

    static JsonObject ownAddress(ApiStandIn api, JsonObject params) throws ApiError {
        JsonObject a = api.store().find("jf_address", "id", Routes.text(params, "address_id"));
        if (a == null || !Routes.text(a, "user_id").equals(Routes.text(params, "user_id"))) {
            throw new ApiError("收货地址不存在");
        }
        return a;
    }

    /** jfdelivery/uploadetails (address_id absent) and updates: saves the address's fields. */
    static Routes.Route saveAddress(final boolean update) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                for (String field : new String[]{"name", "iphone", "text"}) {
                    if (Routes.text(params, field).isEmpty()) {
                        throw new ApiError("请填写完整的收货地址");
                    }
                }
                JsonObject fields = params.deepCopy();
                fields.remove("address_id");
                if (update) {
                    return address(api, api.store().update("jf_address", ownAddress(api, params).get("id").getAsLong(), fields));
                }
                return address(api, api.store().add("jf_address", fields));
            }
        };
    }

    /** jfdelivery/del: removes the user's address address_id. */
    static Routes.Route deleteAddress() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                api.store().delete("jf_address", ownAddress(api, params).get("id").getAsLong());
                return new JsonObject();
            }
        };
    }

    /**
     * jforder/addorder: exchanges the spec of the goods for its price in points, sent to the
     * address; too few points or no stock refuse it.
     */
    static Routes.Route addOrder() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject user = user(api, params);
                JsonObject goods = goodsById(api, Routes.text(params, "goods_id"));
                JsonObject spec = api.store().find("jf_spec", "id", Routes.text(params, "spec_id"));
                if (spec == null || !Routes.text(spec, "goods_id").equals(Routes.text(goods, "id"))) {
                    throw new ApiError("请选择商品规格");
                }
                JsonObject address = address(api, ownAddress(api, params));
                int price = Integer.parseInt(Routes.text(spec, "price"));
                int stock = Integer.parseInt(Routes.text(spec, "stock"));
                if (stock <= 0) {
                    throw new ApiError("库存不足");
                }
                if (points(user) < price) {
                    throw new ApiError("积分不足");
                }
                setPoints(api, user, points(user) - price);
                JsonObject stockLeft = new JsonObject();
                stockLeft.addProperty("stock", stock - 1);
                api.store().update("jf_spec", spec.get("id").getAsLong(), stockLeft);
                JsonObject order = new JsonObject();
                order.add("user_id", params.get("user_id"));
                order.addProperty("order_sn", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                        + String.format("%04d", api.random.nextInt(10000)));
                order.addProperty("status", 0);
                order.addProperty("goods_name", (Routes.text(goods, "goods_name") + " " + Routes.text(spec, "spec1")
                        + " " + Routes.text(spec, "spec2")).trim());
                order.addProperty("goods_price", "" + price);
                order.addProperty("text", Routes.text(address, "name") + " " + Routes.text(address, "iphone") + " " + addressText(address));
                order.addProperty("express_sn", "");
                order.addProperty("express_name", "");
                return api.store().add("jf_order", order);
            }
        };
    }

    /** jfgoods/record: the user's exchange orders, newest first (without the user's id). */
    static Routes.Route orders() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonArray items = new JsonArray();
                for (JsonObject o : Lists.where(api, "jf_order", "user_id", Routes.text(params, "user_id"))) {
                    o.remove("user_id");
                    items.add(o);
                }
                return FollowUp.items(items);
            }
        };
    }

    static JsonObject prizeRule(ApiStandIn api) throws ApiError {
        List<JsonObject> rules = api.store().all("prize_rule");
        if (rules.isEmpty()) {
            throw new ApiError("暂无抽奖活动");
        }
        return rules.get(0);
    }

    /** The user's free draws left today: the rule's free_times less today's free draws. */
    static int freeLeft(ApiStandIn api, JsonObject params, JsonObject rule) {
        int used = 0;
        for (JsonObject r : Lists.where(api, "prize_record", "user_id", Routes.text(params, "user_id"))) {
            used += Routes.text(r, "time").startsWith(today()) && Routes.text(r, "free").equals("1") ? 1 : 0;
        }
        String times = Routes.text(rule, "free_times");
        return Math.max(0, (times.isEmpty() ? 0 : Integer.parseInt(times)) - used);
    }

    /** prize/info: {counts (free draws left), jishu, text, integral, spend, date: the wheel's prizes}. */
    static Routes.Route prizeInfo() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject rule = prizeRule(api);
                JsonArray prizes = new JsonArray();
                for (JsonObject p : api.store().all("prize")) {
                    prizes.add(p);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("counts", freeLeft(api, params, rule));
                answer.add("jishu", rule.get("jishu"));
                answer.add("text", rule.get("text"));
                answer.addProperty("integral", points(user(api, params)));
                answer.add("spend", rule.get("spend"));
                answer.add("date", prizes);
                return answer;
            }
        };
    }

    /**
     * prize/free and prize/spend: records a draw of the wheel's prize goods_id (status 1 won, 0
     * not), free (while free draws are left) or for the rule's spend in points; {integral}.
     */
    static Routes.Route draw(final boolean free) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject rule = prizeRule(api);
                JsonObject user = user(api, params);
                JsonObject prize = api.store().find("prize", "goods_id", Routes.text(params, "goods_id"));
                if (prize == null) {
                    throw new ApiError("奖品不存在");
                }
                int points = points(user);
                if (free && freeLeft(api, params, rule) <= 0) {
                    throw new ApiError("今日免费次数已用完");
                }
                if (!free) {
                    int spend = rule.get("spend").getAsInt();
                    if (points < spend) {
                        throw new ApiError("积分不足");
                    }
                    points = setPoints(api, user, points - spend);
                }
                JsonObject record = new JsonObject();
                record.add("user_id", params.get("user_id"));
                record.add("goods_id", prize.get("goods_id"));
                record.add("goods_name", prize.get("name"));
                record.addProperty("status", Routes.text(params, "status").equals("1") ? 1 : 0);
                record.addProperty("free", free ? 1 : 0);
                record.addProperty("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
                api.store().add("prize_record", record);
                JsonObject answer = new JsonObject();
                answer.addProperty("integral", points);
                return answer;
            }
        };
    }

    /** prize/userlist: a page of the user's draws, newest first, under "date". */
    static Routes.Route draws() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject page = Lists.page(Lists.where(api, "prize_record", "user_id", Routes.text(params, "user_id")), params);
                JsonObject answer = new JsonObject();
                answer.add("date", page.get("items"));
                return answer;
            }
        };
    }
}
