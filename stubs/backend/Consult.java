// Stand-in for the app's API server (not the real one): the consultation area's own operations.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Expert bookings ("subscribe": user_id the booking doctor, expert_id, type_id 0 surgery or 1
 * consultation, patient fields, order_sn, order_status 99 when ended, pay_status 2 when paid,
 * agreed), answered with the names and avatars of both sides from "user", the amount from the
 * expert's price ("expert": expert_id, surgery_price, face_price) and a state message; "name" and
 * "avatar" are the other side's for the asking user.
 */
public class Consult {

    static final String ORDERS = "subscribe";

    static JsonObject user(ApiStandIn api, String id) {
        JsonObject u = api.store().find(Accounts.USERS, "id", id);
        return u == null ? new JsonObject() : u;
    }

    /** The order as the app reads it, for the user asking (params user_id). */
    static JsonObject view(ApiStandIn api, JsonObject order, JsonObject params) {
        JsonObject o = order.deepCopy();
        String doctorId = o.has("doctor_id") ? Routes.text(o, "doctor_id") : Routes.text(o, "user_id");
        String expertId = Routes.text(o, "expert_id");
        o.addProperty("doctor_id", Integer.parseInt(doctorId));
        JsonObject doctor = user(api, doctorId);
        JsonObject expert = user(api, expertId);
        o.addProperty("doctor_name", Routes.text(doctor, "realname"));
        o.addProperty("doctor_avatar", Routes.text(doctor, "avatar"));
        o.addProperty("expert_name", Routes.text(expert, "realname"));
        o.addProperty("expert_avatar", Routes.text(expert, "avatar"));
        boolean asDoctor = doctorId.equals(Routes.text(params, "user_id"));
        o.addProperty("name", Routes.text(asDoctor ? expert : doctor, "realname"));
        o.addProperty("avatar", Routes.text(asDoctor ? expert : doctor, "avatar"));
        if (!o.has("order_amount")) {
            JsonObject price = api.store().find("expert", "expert_id", expertId);
            String field = "0".equals(Routes.text(o, "type_id")) ? "surgery_price" : "face_price";
            o.addProperty("order_amount", price == null || Routes.text(price, field).isEmpty() ? "0.00" : Routes.text(price, field));
        }
        String status = Routes.text(o, "order_status");
        String pay = Routes.text(o, "pay_status");
        o.addProperty("state_message", "99".equals(status) ? "已结束" : "2".equals(pay) ? "进行中" : "待支付");
        return o;
    }

    /** task/precontractlist: the user's bookings (as doctor or expert) of type_id, newest first, paged. */
    public static Routes.Route myOrders() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                String user = Routes.text(params, "user_id");
                List<JsonObject> kept = new ArrayList<JsonObject>();
                for (JsonObject o : Routes.newestFirst(api, ORDERS)) {
                    JsonObject v = view(api, o, params);
                    if ((user.equals(Routes.text(v, "doctor_id")) || user.equals(Routes.text(v, "expert_id")))
                            && Routes.text(params, "type_id").equals(Routes.text(v, "type_id"))) {
                        kept.add(v);
                    }
                }
                return Patients.page(kept, params);
            }
        };
    }

    /** subscribe/getorder, getorderstatus, info: one booking found by the param named field. */
    public static Routes.Route order(final String field) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject o = api.store().find(ORDERS, field, Routes.text(params, field));
                if (o == null) {
                    throw new ApiError("订单不存在");
                }
                return view(api, o, params);
            }
        };
    }

    /** subscribe/getorder: the booking order_sn, whose chat the app opens: its messages are read (conversation_num 0). */
    public static Routes.Route openChat() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject o = order("order_sn").handle(params, api).getAsJsonObject();
                api.store().update(ORDERS, o.get("id").getAsLong(), fields("conversation_num", 0));
                return o;
            }
        };
    }

    /**
     * A message that the IM server delivered (its message routing hands on the content's JSON):
     * one whose extra names an order_sn counts on that booking's conversation_num, the unread
     * messages of its chat, until the chat is opened.
     */
    static void countMessage(ApiStandIn api, String contentJson) {
        JsonObject extra;
        try {
            extra = JsonParser.parseString(Routes.text(JsonParser.parseString(contentJson).getAsJsonObject(), "extra")).getAsJsonObject();
        } catch (RuntimeException e) { // no extra, or not JSON: about no order
            return;
        }
        JsonObject o = api.store().find(ORDERS, "order_sn", Routes.text(extra, "order_sn"));
        if (o != null) {
            int count = Routes.text(o, "conversation_num").isEmpty() ? 0 : o.get("conversation_num").getAsInt();
            api.store().update(ORDERS, o.get("id").getAsLong(), fields("conversation_num", count + 1));
            api.log("message for order " + Routes.text(o, "order_sn") + ": conversation_num " + (count + 1));
        }
    }

    /** Merges the fields into the booking whose id is the param idParam; answers it. */
    public static Routes.Route change(final String idParam, final JsonObject fields, final String... fromParams) {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject change = fields.deepCopy();
                for (int i = 0; i + 1 < fromParams.length; i += 2) {
                    change.addProperty(fromParams[i + 1], Routes.text(params, fromParams[i]));
                }
                JsonObject o;
                try {
                    o = api.store().update(ORDERS, Long.parseLong(Routes.text(params, idParam)), change);
                } catch (NumberFormatException e) {
                    o = null;
                }
                if (o == null) {
                    throw new ApiError("订单不存在");
                }
                api.log("order changed: " + ApiStandIn.GSON.toJson(o));
                return view(api, o, params);
            }
        };
    }

    /** subscribe/getsharepaymsg: what asking another to pay booking order_id shares: its title and the doctor's avatar. */
    public static Routes.Route sharePayMessage() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject o = api.store().find(ORDERS, "id", Routes.text(params, "order_id"));
                if (o == null) {
                    throw new ApiError("订单不存在");
                }
                JsonObject v = view(api, o, params);
                JsonObject answer = new JsonObject();
                answer.addProperty("title", "请帮" + Routes.text(v, "doctor_name") + "支付" + Routes.text(v, "expert_name")
                        + "的会诊订单 ￥" + Routes.text(v, "order_amount"));
                answer.addProperty("img_url", Routes.text(v, "doctor_avatar"));
                return answer;
            }
        };
    }

    /** subscribe/paidshare: the page that asking another to pay shares: booking order_id's patient, expert and amount. */
    public static Routes.Route paidSharePage() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) {
                JsonObject o = api.store().find(ORDERS, "id", Routes.text(params, "order_id"));
                if (o == null) {
                    return ApiStandIn.html("<html><body><p>内容不存在</p></body></html>");
                }
                JsonObject v = view(api, o, params);
                StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
                String[][] lines = {{"患者：", "patient_name"}, {"专家：", "expert_name"}, {"会诊费用：￥", "order_amount"}};
                for (String[] line : lines) {
                    page.append("<p class=\"").append(line[1]).append("\">").append(line[0])
                            .append(Media.escape(Routes.text(v, line[1]))).append("</p>");
                }
                return ApiStandIn.html(page.append("</body></html>").toString());
            }
        };
    }

    /** subscribe/createupdate: the booking compound_id resubmitted with the form's fields. */
    public static Routes.Route resubmit() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject change = params.deepCopy();
                change.remove("compound_id");
                return change("compound_id", change).handle(params, api);
            }
        };
    }

    static JsonObject fields(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            o.addProperty((String) pairs[i], (Number) pairs[i + 1]);
        }
        return o;
    }

    /** zfbpay/autograph, wxpay/wxindex and the orders' zfbpay/payjoin, wxpay/payjoin: no payment service here, so nothing gets paid. */
    public static Routes.Route noPayment() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                throw new ApiError("支付服务未开通，订单未支付");
            }
        };
    }

    /** medicalHistory/detail: the patient's newest medical history, with medical_history_id. */
    public static Routes.Route historyDetail() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                for (JsonObject h : Routes.newestFirst(api, "medical_history")) {
                    if (Routes.text(params, "patient_id").equals(Routes.text(h, "patient_id"))) {
                        h.add("medical_history_id", h.get("id"));
                        return h;
                    }
                }
                throw new ApiError("暂无病历");
            }
        };
    }

    /** medicalHistory/publishReport: stores the report on the medical history medical_history_id. */
    public static Routes.Route publishReport() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject change = new JsonObject();
                change.addProperty("report", Routes.text(params, "report"));
                JsonObject h = null;
                try {
                    h = api.store().update("medical_history", Long.parseLong(Routes.text(params, "medical_history_id")), change);
                } catch (NumberFormatException e) {
                    h = null;
                }
                if (h == null) {
                    throw new ApiError("病历不存在");
                }
                return h;
            }
        };
    }

    /** task/updatestatus: the user's tasks of the order have no new messages any more. */
    public static Routes.Route taskRead() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) {
                JsonObject read = fields("new_message_count", 0);
                for (JsonObject t : api.store().all(Patients.TASKS)) {
                    if (Routes.text(params, "order_sn").equals(Routes.text(t, "order_sn"))) {
                        api.store().update(Patients.TASKS, t.get("id").getAsLong(), read);
                    }
                }
                return new JsonObject();
            }
        };
    }

    /** user/avatar: the user's public info (user_id, realname, avatar). */
    public static Routes.Route userInfo() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject u = api.store().find(Accounts.USERS, "id", Routes.text(params, "user_id"));
                if (u == null) {
                    throw new ApiError("用户不存在");
                }
                JsonObject v = new JsonObject();
                v.add("user_id", u.get("id"));
                v.addProperty("realname", Routes.text(u, "realname"));
                v.addProperty("avatar", Routes.text(u, "avatar"));
                return v;
            }
        };
    }
}
