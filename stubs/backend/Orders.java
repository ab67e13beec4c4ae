// Stand-in for the app's API server (not the real one): the orders and tickets of meeting and
// course sign-ups.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A sign-up ("meeting_apply" or "tech_apply", stored by Media.join) is its own order, found by its
 * order_sn (which is its order_id too) among the asking user's. Paying is the payment services'
 * part, and they answer unpaid here.
 */
class Orders {

    /** Per kind: its sign-ups, the field naming the item, the items, type_id, the item's title, host and image fields, the fee. */
    static final String[][] KINDS = {
            {"meeting_apply", "meeting_id", Media.MEETING, "2", "name", "zhuban", "img", "会议报名费"},
            {"tech_apply", "gkjsb_id", Media.TECH, "1", "title", "doctor_name", "small_img", "课程学习费"}};

    private static class SignUp {
        String[] kind;
        JsonObject apply;
        JsonObject item;

        boolean paid() {
            return "已缴费".equals(Routes.text(apply, "order_status"));
        }
    }

    /** The asking user's sign-up whose order_sn is the param; an error when there is none. */
    private static SignUp find(ApiStandIn api, JsonObject params, String param) throws ApiError {
        String orderSn = Routes.text(params, param);
        for (String[] kind : KINDS) {
            JsonObject apply = orderSn.isEmpty() ? null : api.store().find(kind[0], "order_sn", orderSn);
            if (apply != null && Routes.text(apply, "user_id").equals(Routes.text(params, "user_id"))) {
                SignUp s = new SignUp();
                s.kind = kind;
                s.apply = apply;
                s.item = api.store().find(kind[2], "id", Routes.text(apply, kind[1]));
                if (s.item != null) {
                    return s;
                }
            }
        }
        throw new ApiError("订单不存在");
    }

    /** The sign-up as the order page (ModelPaymentOrder) and the ticket (ModelTicket) read it. */
    private static JsonObject view(ApiStandIn api, SignUp s) {
        String money = Routes.text(s.item, "money_amount");
        JsonObject v = new JsonObject();
        v.add("id", s.item.get("id"));
        v.addProperty("type_id", Integer.parseInt(s.kind[3]));
        v.addProperty("order_id", Routes.text(s.apply, "order_sn"));
        v.addProperty("order_sn", Routes.text(s.apply, "order_sn"));
        v.addProperty("title", Routes.text(s.item, s.kind[4]));
        v.addProperty("time", Routes.text(s.item, "start_time"));
        v.addProperty("start_time", Routes.text(s.item, "start_time"));
        v.addProperty("address", Routes.text(s.item, "address"));
        v.addProperty("imageurl", Routes.text(s.item, s.kind[6]));
        v.addProperty("zhuban", Routes.text(s.item, s.kind[5]));
        v.addProperty("doctor_name", Routes.text(s.item, s.kind[5]));
        v.addProperty("jiujiu_mobile", Routes.text(s.item, "user_mobile"));
        v.addProperty("costName", s.kind[7]);
        v.addProperty("money_amount", money.matches("\\d{1,9}(\\.\\d+)?") ? Float.parseFloat(money) : 0f);
        v.addProperty("name", Routes.text(s.apply, "name"));
        v.addProperty("user_name", Routes.text(s.apply, "name"));
        v.addProperty("user_phone", Routes.text(s.apply, "mobile"));
        v.addProperty("created_at", Routes.text(s.apply, "created_at"));
        v.addProperty("verify_id", Routes.text(s.apply, "verify_id"));
        // the stand-in serves no images: the ticket's QR code stays the placeholder
        v.addProperty("qr_code", api.getBaseUrl() + "/qrcode/" + Routes.text(s.apply, "verify_id"));
        v.addProperty("pay_type", Routes.text(s.apply, "order_status"));
        v.addProperty("is_pay", s.paid() ? 1 : 0);
        // a paid ticket may ask a refund (99) until it has (4)
        v.addProperty("order_status", !s.paid() ? 0 : s.apply.has("refund_status") ? s.apply.get("refund_status").getAsInt() : 99);
        v.addProperty("is_come", "已签到".equals(Routes.text(s.apply, "is_come")) ? 1 : 0);
        v.addProperty("is_end", 0);
        return v;
    }

    /** newmy/payview (param order_id) and newfbgkjsb/proofjsb (the ticket, param order_sn). */
    static Routes.Route one(final String param) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                return view(api, find(api, params, param));
            }
        };
    }

    /** newfbgkjsb/delorder: an unpaid sign-up is cancelled, its record gone. */
    static Routes.Route cancel() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                SignUp s = find(api, params, "order_sn");
                if (s.paid()) {
                    throw new ApiError("订单已支付，不能取消");
                }
                api.store().delete(s.kind[0], s.apply.get("id").getAsLong());
                api.log("order cancelled: " + Routes.text(s.apply, "order_sn"));
                return new JsonObject();
            }
        };
    }

    /** newfbgkjsb/refund: a paid sign-up asks its refund once (refund_status 4, asked). */
    static Routes.Route refund() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                SignUp s = find(api, params, "order_sn");
                if (!s.paid() || s.apply.has("refund_status")) {
                    throw new ApiError(s.paid() ? "已申请退款" : "订单未支付");
                }
                JsonObject change = new JsonObject();
                change.addProperty("refund_status", 4);
                return api.store().update(s.kind[0], s.apply.get("id").getAsLong(), change);
            }
        };
    }
}
