// Stand-in for the app's API server (not the real one): sign-up, log-in and confirmation codes.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Account routes. A confirmation code is "sent" by the log line "confirmation for <mobile>: <code>";
 * it stays valid until a successful check uses it up. Users live in the collection "user".
 */
class Accounts {

    static final String USERS = "user";

    /** Param mobile: keeps a new 6-digit code for it; answers {"mobile":..}. */
    static Routes.Route sendConfirmation() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                String mobile = Routes.text(params, "mobile");
                if (!mobile.matches("1\\d{10}")) {
                    throw new ApiError("手机号码格式不正确");
                }
                String code = String.format("%06d", api.random.nextInt(1000000));
                api.confirmations.put(mobile, code);
                api.log("confirmation for " + mobile + ": " + code);
                JsonObject answer = new JsonObject();
                answer.addProperty("mobile", mobile);
                return answer;
            }
        };
    }

    /** Params mobile, confirmation, optional code (invitation): answers the user, made if new. */
    static Routes.Route registerByCode() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                return view(findOrCreate(api, useConfirmation(params, api), null, Routes.text(params, "code")));
            }
        };
    }

    /** Params mobile, confirmation, pw, optional rand (invitation): sign-up or new password; answers {}. */
    static Routes.Route setPassword() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                if (Routes.text(params, "pw").isEmpty()) {
                    throw new ApiError("密码不能为空");
                }
                findOrCreate(api, useConfirmation(params, api), Routes.text(params, "pw"), Routes.text(params, "rand"));
                return new JsonObject();
            }
        };
    }

    /** Params mobile, pw: answers the user. */
    static Routes.Route login() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                String pw = Routes.text(params, "pw");
                JsonObject user = api.store().find(USERS, "mobile", Routes.text(params, "mobile"));
                if (user == null || pw.isEmpty() || !pw.equals(Routes.text(user, "pw"))) {
                    throw new ApiError("账号或密码错误");
                }
                api.log("logged in: user " + user.get("id"));
                return view(user);
            }
        };
    }

    /** Params id (a third-party account), mobile, confirmation, code (invitation): answers the user. */
    static Routes.Route bindThirdParty() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject user = findOrCreate(api, useConfirmation(params, api), null, Routes.text(params, "code"));
                JsonObject change = new JsonObject();
                change.addProperty("tencent_id", Routes.text(params, "id"));
                user = api.store().update(USERS, user.get("id").getAsLong(), change);
                api.log("user " + user.get("id") + " bound to tencent_id " + Routes.text(params, "id"));
                return view(user);
            }
        };
    }

    /** Checks params mobile + confirmation against the kept code and uses it up. @return the mobile */
    private static String useConfirmation(JsonObject params, ApiStandIn api) throws ApiError {
        String mobile = Routes.text(params, "mobile");
        if (!api.confirmations.remove(mobile, Routes.text(params, "confirmation"))) {
            throw new ApiError("验证码错误");
        }
        return mobile;
    }

    /** The user with that mobile, made if none (keeping a non-empty invitation code); pw, if not null, is set on it. */
    private static JsonObject findOrCreate(ApiStandIn api, String mobile, String pw, String invitation) {
        Store store = api.store();
        synchronized (store) {
            JsonObject user = store.find(USERS, "mobile", mobile);
            if (user == null) {
                JsonObject fresh = new JsonObject();
                fresh.addProperty("mobile", mobile);
                if (!invitation.isEmpty()) {
                    fresh.addProperty("invitation_code", invitation);
                }
                user = store.add(USERS, fresh);
                user = store.update(USERS, user.get("id").getAsLong(), withDefaults(user));
                api.log("user created: " + ApiStandIn.GSON.toJson(view(user)));
            }
            if (pw != null) {
                JsonObject change = new JsonObject();
                change.addProperty("pw", pw);
                user = store.update(USERS, user.get("id").getAsLong(), change);
                api.log("password set for user " + user.get("id"));
            }
            return user;
        }
    }

    /** The record with the fields every user has (user_id = id); the record's own values win. */
    private static JsonObject withDefaults(JsonObject user) {
        long id = user.get("id").getAsLong();
        JsonObject full = new JsonObject();
        full.addProperty("id", id);
        full.addProperty("user_id", id);
        full.addProperty("mobile", "");
        full.addProperty("realname", "");
        // The IM token, as the IM server (the Rong IM stand-in) issues it for this user id.
        full.addProperty("im_token", io.rong.imlib.RongIMClient.issueToken(String.valueOf(id)));
        for (String empty : new String[] {"avatar", "hospital_title", "job_title"}) full.addProperty(empty, "");
        for (String zero : new String[] {"certi_id", "group_id", "is_joint", "is_joint_reviewer"}) full.addProperty(zero, 0);
        for (Map.Entry<String, JsonElement> e : user.entrySet()) {
            full.add(e.getKey(), e.getValue());
        }
        return full;
    }

    /** A user as answered: complete, without "pw". */
    static JsonObject view(JsonObject user) {
        JsonObject v = withDefaults(user);
        v.remove("pw");
        return v;
    }
}
