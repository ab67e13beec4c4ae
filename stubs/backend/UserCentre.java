// Stand-in for the app's API server (not the real one): the user centre (profile, settings, bank cards,
// draw cash and income, invitation, scan sign-in projects, tickets and orders, consultation history).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Operations on the signed-in user's record ("user", by param user_id) and the user's own collections. */
class UserCentre {

    static final String CARDS = "bank_card";
    static final String WITHDRAWS = "withdraw";
    static final String INCOME = "income";

    /** The record of the requesting user (param user_id). */
    static JsonObject me(JsonObject params, ApiStandIn api) throws ApiError {
        JsonObject user = api.store().find(Accounts.USERS, "id", Routes.text(params, "user_id"));
        if (user == null) {
            throw new ApiError("用户不存在");
        }
        return user;
    }

    private static JsonObject change(ApiStandIn api, JsonObject user, JsonObject fields) {
        JsonObject r = api.store().update(Accounts.USERS, user.get("id").getAsLong(), fields);
        api.log("user " + user.get("id") + " changed: " + ApiStandIn.GSON.toJson(fields));
        return Accounts.view(r);
    }

    /** Sets the user's field to the (non-empty) param; answers the user. */
    static Routes.Route set(final String param, final String field) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                String value = Routes.text(params, param);
                if (value.isEmpty()) {
                    throw new ApiError("参数错误: " + param);
                }
                JsonObject fields = new JsonObject();
                fields.addProperty(field, value);
                return change(api, me(params, api), fields);
            }
        };
    }

    /**
     * Sets the user's id field to the param and its title field to the title of that record of the
     * collection (found by its idField); answers the user.
     */
    static Routes.Route setWithTitle(final String param, final String collection, final String idField,
                                     final String titleField) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject record = api.store().find(collection, idField, Routes.text(params, param));
                if (record == null) {
                    throw new ApiError("参数错误: " + param);
                }
                JsonObject fields = new JsonObject();
                fields.addProperty(param, Routes.text(params, param));
                fields.addProperty(titleField, Routes.text(record, "title").isEmpty()
                        ? Routes.text(record, titleField) : Routes.text(record, "title"));
                return change(api, me(params, api), fields);
            }
        };
    }

    /** The user's fields named, as {"field":value,...} ("" when unset). */
    static Routes.Route fields(final String... names) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject user = me(params, api);
                JsonObject answer = new JsonObject();
                for (String name : names) {
                    answer.addProperty(name, Routes.text(user, name));
                }
                return answer;
            }
        };
    }

    /** user/getisask: {"is_ask":0|1}. */
    static Routes.Route isAsk() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject answer = new JsonObject();
                answer.addProperty("is_ask", "1".equals(Routes.text(me(params, api), "is_ask")) ? 1 : 0);
                return answer;
            }
        };
    }

    /** The newest upload (the file the request carried) becomes the user's field; answers the user. */
    static Routes.Route uploadTo(final String field) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject fields = new JsonObject();
                fields.addProperty(field, newestUploadUrl(api));
                return change(api, me(params, api), fields);
            }
        };
    }

    private static String newestUploadUrl(ApiStandIn api) throws ApiError {
        List<JsonObject> uploads = Routes.newestFirst(api, "upload");
        if (uploads.isEmpty()) {
            throw new ApiError("请选择图片");
        }
        JsonObject upload = uploads.get(0);
        return api.uploadUrl(upload);
    }

    /** certi/update: keeps the uploaded certificate; the user's certification is then pending (3). */
    static Routes.Route certify() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject user = me(params, api);
                JsonObject img = new JsonObject();
                img.addProperty("user_id", Routes.text(params, "user_id"));
                img.addProperty("img", newestUploadUrl(api));
                api.store().add("certi_img", img);
                JsonObject fields = new JsonObject();
                fields.addProperty("certi_id", 3);
                fields.addProperty("certi_failure", "");
                return change(api, user, fields);
            }
        };
    }

    /** certi/return: {"certi":state,"failure":reason}. */
    static Routes.Route certiState() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject user = me(params, api);
                JsonObject answer = new JsonObject();
                answer.addProperty("certi", Routes.text(user, "certi_id").isEmpty() ? 0 : user.get("certi_id").getAsInt());
                answer.addProperty("failure", Routes.text(user, "certi_failure"));
                return answer;
            }
        };
    }

    /** amendmobile/amend: params mobile + confirmation (the code sent to that mobile); answers the user. */
    static Routes.Route changeMobile() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject user = me(params, api);
                String mobile = Routes.text(params, "mobile");
                JsonObject other = api.store().find(Accounts.USERS, "mobile", mobile);
                if (other != null && !other.get("id").equals(user.get("id"))) {
                    throw new ApiError("该手机号已被使用");
                }
                if (!api.confirmations.remove(mobile, Routes.text(params, "confirmation"))) {
                    throw new ApiError("验证码错误");
                }
                JsonObject fields = new JsonObject();
                fields.addProperty("mobile", mobile);
                return change(api, user, fields);
            }
        };
    }

    /** tencent/registertype: {"qq":0|1,"wx":0|1,"pw":0|1}. */
    static Routes.Route bindings() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject user = me(params, api);
                JsonObject answer = new JsonObject();
                answer.addProperty("qq", Routes.text(user, "qq_openid").isEmpty() ? 0 : 1);
                answer.addProperty("wx", Routes.text(user, "wx_openid").isEmpty() ? 0 : 1);
                answer.addProperty("pw", Routes.text(user, "pw").isEmpty() ? 0 : 1);
                return answer;
            }
        };
    }

    /** tencent/unbind: platform_type 1 QQ, 2 WeChat. */
    static Routes.Route unbind() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                String type = Routes.text(params, "platform_type");
                if (!type.equals("1") && !type.equals("2")) {
                    throw new ApiError("参数错误: platform_type");
                }
                JsonObject fields = new JsonObject();
                fields.addProperty(type.equals("1") ? "qq_openid" : "wx_openid", "");
                return change(api, me(params, api), fields);
            }
        };
    }

    /** user/mustupdate: the newest "app_version" above the app's version_code, else status 0. */
    static Routes.Route update() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) {
                long mine = Routes.text(params, "version_code").matches("\\d{1,9}")
                        ? Long.parseLong(Routes.text(params, "version_code")) : 0;
                for (JsonObject v : Routes.newestFirst(api, "app_version")) {
                    if (Routes.text(v, "version_code").matches("\\d{1,9}") && Long.parseLong(Routes.text(v, "version_code")) > mine) {
                        return v;
                    }
                }
                JsonObject none = new JsonObject();
                none.addProperty("status", 0);
                return none;
            }
        };
    }

    /** area/levelList: the district's hospitals by "level", the first menu "全部" (the app fills it). */
    static Routes.Route hospitalLevels() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                List<JsonObject> hospitals = Lists.where(api, "hospital", "district_id", Routes.text(params, "district_id"));
                if (hospitals.isEmpty()) {
                    throw new ApiError(2001, "暂无数据");
                }
                java.util.Collections.reverse(hospitals);
                List<String> levels = new ArrayList<String>();
                JsonArray menus = new JsonArray();
                JsonObject all = new JsonObject();
                all.addProperty("title", "全部");
                menus.add(all);
                for (JsonObject h : hospitals) {
                    String level = Routes.text(h, "level").isEmpty() ? "其他" : Routes.text(h, "level");
                    if (!levels.contains(level)) {
                        levels.add(level);
                        JsonObject menu = new JsonObject();
                        menu.addProperty("title", level);
                        menu.add("items", new JsonArray());
                        menus.add(menu);
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("hospital_id", h.get("id").getAsLong());
                    item.addProperty("title", Routes.text(h, "title"));
                    menus.get(levels.indexOf(level) + 1).getAsJsonObject().getAsJsonArray("items").add(item);
                }
                JsonObject answer = new JsonObject();
                answer.add("items", menus);
                return answer;
            }
        };
    }

    /** The user's records of the collection, all at once: {"items":[..]} (empty list allowed). */
    static Routes.Route mine(final String collection) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) {
                JsonArray items = new JsonArray();
                for (JsonObject r : Lists.where(api, collection, "user_id", Routes.text(params, "user_id"))) {
                    items.add(r);
                }
                JsonObject answer = new JsonObject();
                answer.add("items", items);
                return answer;
            }
        };
    }

    /** bankcard/addcard: the card number (digits), bank, holder and ID; answers card_bank, card_type, card_id. */
    static Routes.Route addCard() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                me(params, api);
                String number = Routes.text(params, "card_number");
                if (!number.matches("\\d{12,19}")) {
                    throw new ApiError("银行卡号不正确");
                }
                JsonObject card = new JsonObject();
                card.addProperty("user_id", Routes.text(params, "user_id"));
                card.addProperty("bank_name", Routes.text(params, "card_bank_adress"));
                card.addProperty("card_type", "储蓄卡");
                card.addProperty("card_number", number.substring(number.length() - 4));
                card.addProperty("user_name", Routes.text(params, "user_name"));
                card.addProperty("user_identity_id", Routes.text(params, "user_identity_id"));
                card = api.store().add(CARDS, card);
                api.log("added to " + CARDS + ": " + ApiStandIn.GSON.toJson(card));
                JsonObject answer = new JsonObject();
                answer.addProperty("card_bank", Routes.text(card, "bank_name"));
                answer.addProperty("card_type", Routes.text(card, "card_type"));
                answer.addProperty("card_id", card.get("id").getAsLong());
                return answer;
            }
        };
    }

    private static JsonObject myCard(JsonObject params, ApiStandIn api) throws ApiError {
        JsonObject card = api.store().find(CARDS, "id", Routes.text(params, "card_id"));
        if (card == null || !Routes.text(card, "user_id").equals(Routes.text(params, "user_id"))) {
            throw new ApiError("银行卡不存在");
        }
        return card;
    }

    /** bankcard/delcard: removes the user's card (param card_id). */
    static Routes.Route deleteCard() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                long id = myCard(params, api).get("id").getAsLong();
                api.store().delete(CARDS, id);
                api.log("deleted from " + CARDS + ": " + id);
                return new JsonObject();
            }
        };
    }

    /** withdraw/info: the card to draw to (the user's first card), error 2001 without one. */
    static Routes.Route drawCard() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                List<JsonObject> cards = Lists.where(api, CARDS, "user_id", Routes.text(params, "user_id"));
                if (cards.isEmpty()) {
                    throw new ApiError(2001, "暂无银行卡");
                }
                JsonArray items = new JsonArray();
                items.add(cards.get(cards.size() - 1));
                JsonObject answer = new JsonObject();
                answer.add("items", items);
                return answer;
            }
        };
    }

    private static BigDecimal sum(ApiStandIn api, String collection, String userId, String plus) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject r : Lists.where(api, collection, "user_id", userId)) {
            if (plus == null || plus.equals(Routes.text(r, "is_plus"))) {
                total = total.add(new BigDecimal(Routes.text(r, "money")));
            }
        }
        return total;
    }

    /** The user's income (is_plus 1 rows), what was drawn, and what can still be drawn. */
    private static BigDecimal[] balance(ApiStandIn api, String userId) {
        BigDecimal income = sum(api, INCOME, userId, "1");
        BigDecimal drawn = sum(api, WITHDRAWS, userId, null);
        return new BigDecimal[]{income, drawn, income.subtract(drawn)};
    }

    /** withdraw/managehead: {"income_amount","withdraw_amount","can_withdraw_amount"} as 0.00 text. */
    static Routes.Route incomeHead() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                me(params, api);
                BigDecimal[] b = balance(api, Routes.text(params, "user_id"));
                JsonObject answer = new JsonObject();
                answer.addProperty("income_amount", b[0].setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
                answer.addProperty("withdraw_amount", b[1].setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
                answer.addProperty("can_withdraw_amount", b[2].setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
                return answer;
            }
        };
    }

    /**
     * withdraw/apply: params card_id (the user's) and money, above 0 and at most what can be drawn;
     * keeps the draw ("审核中") and its outgoing income row.
     */
    static Routes.Route apply() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject card = myCard(params, api);
                BigDecimal money;
                try {
                    money = new BigDecimal(Routes.text(params, "money"));
                } catch (NumberFormatException e) {
                    throw new ApiError("提现金额不正确");
                }
                String userId = Routes.text(params, "user_id");
                if (money.signum() <= 0) {
                    throw new ApiError("提现金额不正确");
                }
                synchronized (api.store()) {
                    if (money.compareTo(balance(api, userId)[2]) > 0) {
                        throw new ApiError("提现金额超过可提现金额");
                    }
                    String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
                    JsonObject draw = new JsonObject();
                    draw.addProperty("user_id", userId);
                    draw.addProperty("card_id", card.get("id").getAsLong());
                    draw.addProperty("money", money.toPlainString());
                    draw.addProperty("time", now);
                    draw.addProperty("status", "审核中");
                    draw = api.store().add(WITHDRAWS, draw);
                    JsonObject out = new JsonObject();
                    out.addProperty("user_id", userId);
                    out.addProperty("money_type", "提现");
                    out.addProperty("content", Routes.text(card, "bank_name") + " 尾号" + Routes.text(card, "card_number"));
                    out.addProperty("money", money.toPlainString());
                    out.addProperty("is_plus", 0);
                    out.addProperty("created_at", now);
                    api.store().add(INCOME, out);
                    api.log("added to " + WITHDRAWS + ": " + ApiStandIn.GSON.toJson(draw));
                    return draw;
                }
            }
        };
    }

    /** invitation/generate: the user's invitation code (made once, kept on the user) and the share text. */
    static Routes.Route invitation() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject user = me(params, api);
                String rand = Routes.text(user, "rand");
                if (rand.isEmpty()) {
                    rand = String.format("%06d", 100000 + user.get("id").getAsLong());
                    JsonObject fields = new JsonObject();
                    fields.addProperty("rand", rand);
                    change(api, user, fields);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("rand", rand);
                answer.addProperty("title", Routes.text(user, "realname") + "邀请您加入");
                answer.addProperty("img", Routes.text(user, "avatar"));
                answer.addProperty("msg", "邀请好友注册时填写邀请码 <b>" + rand + "</b>");
                return answer;
            }
        };
    }

    /** invitation/share: the landing page address with the inviter's code. */
    static Routes.Route shareLink(final String path) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject user = me(params, api);
                JsonObject answer = new JsonObject();
                answer.addProperty("url", api.getBaseUrl() + path + user.get("id").getAsLong());
                answer.addProperty("title", Routes.text(user, "realname"));
                answer.addProperty("img", Routes.text(user, "avatar"));
                return answer;
            }
        };
    }

    /** invitation/invitelist: the users who registered with the requesting user's code, paged. */
    static Routes.Route invited() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                String rand = Routes.text(me(params, api), "rand");
                List<JsonObject> friends = new ArrayList<JsonObject>();
                for (JsonObject u : rand.isEmpty() ? new ArrayList<JsonObject>()
                        : Lists.where(api, Accounts.USERS, "invitation_code", rand)) {
                    JsonObject f = Accounts.view(u);
                    if (!f.has("created_at")) {
                        f.addProperty("created_at", "");
                    }
                    friends.add(f);
                }
                return Lists.page(friends, params);
            }
        };
    }

    /** newmy/project: what the user may sign people in to: own technology (type 1) and meetings (type 2). */
    static Routes.Route projects() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) {
                JsonArray items = new JsonArray();
                String[] collections = {null, "technology", "meeting"};
                for (int type = 1; type <= 2; type++) {
                    for (JsonObject r : Lists.where(api, collections[type], "user_id", Routes.text(params, "user_id"))) {
                        JsonObject item = new JsonObject();
                        item.addProperty("type_id", type);
                        item.addProperty("id", r.get("id").getAsLong());
                        item.addProperty("title", Routes.text(r, "title"));
                        items.add(item);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("items", items);
                return answer;
            }
        };
    }

    /** medicalRecord/visitslist: the user's consultations of param type_id (0 asked, 1 answered), paged. */
    static Routes.Route visits() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                List<JsonObject> kept = new ArrayList<JsonObject>();
                for (JsonObject r : Lists.where(api, "visit", "user_id", Routes.text(params, "user_id"))) {
                    if (Routes.text(r, "type_id").equals(Routes.text(params, "type_id"))) {
                        kept.add(r);
                    }
                }
                return Lists.page(kept, params);
            }
        };
    }

    /**
     * newmy/prooflist (paid) and newmy/nopayment (unpaid): the user's sign-ups to meetings
     * ("meeting_apply", type 2) and courses ("tech_apply", type 1), each with its meeting's or
     * course's title, image, time and address, paged.
     */
    static Routes.Route signUps(final boolean paid) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                List<JsonObject> kept = new ArrayList<JsonObject>();
                for (String[] kind : Orders.KINDS) {
                    for (JsonObject apply : Lists.where(api, kind[0], "user_id", Routes.text(params, "user_id"))) {
                        JsonObject item = api.store().find(kind[2], "id", Routes.text(apply, kind[1]));
                        if (item == null || "已缴费".equals(Routes.text(apply, "order_status")) != paid) {
                            continue;
                        }
                        JsonObject t = new JsonObject();
                        t.addProperty("id", item.get("id").getAsLong());
                        t.addProperty("type_id", Integer.parseInt(kind[3]));
                        t.addProperty("order_id", Routes.text(apply, "order_sn"));
                        t.addProperty("order_sn", Routes.text(apply, "order_sn"));
                        t.addProperty("title", Routes.text(item, kind[4]));
                        t.addProperty("imageurl", Routes.text(item, kind[6]));
                        t.addProperty("start_time", Routes.text(item, "start_time"));
                        t.addProperty("time", Routes.text(item, "start_time"));
                        t.addProperty("address", Routes.text(item, "address"));
                        t.addProperty("money_amount", Routes.text(item, "money_amount").matches("[0-9.]+") ? Routes.text(item, "money_amount") : "0");
                        t.addProperty("is_pay", paid ? 1 : 0);
                        t.addProperty("is_come", "已签到".equals(Routes.text(apply, "is_come")) ? 1 : 0);
                        t.addProperty("is_end", 0);
                        kept.add(t);
                    }
                }
                return Lists.page(kept, params);
            }
        };
    }

    /** A non-empty param is required, then the params are kept in the collection. */
    static Routes.Route addWith(final String collection, final String required, final String emptyMsg) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                if (Routes.text(params, required).isEmpty()) {
                    throw new ApiError(emptyMsg);
                }
                return Routes.add(collection).handle(params, api);
            }
        };
    }
}
