// Stand-in for the app's API server (not the real one): the operations of push (notification clicks).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Operations that a clicked notification calls. */
public class Push {

    /**
     * expertstudiodiscuss/bereplyempty: the replies to the user ("comment_reply" with by_id =
     * user_id) under the post post_id become read (is_read 1); answers {}.
     */
    public static Routes.Route repliesRead() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                String userId = Routes.text(params, "user_id");
                String postId = Routes.text(params, "post_id");
                if (userId.isEmpty() || postId.isEmpty()) {
                    throw new ApiError("参数错误");
                }
                JsonObject read = new JsonObject();
                read.addProperty("is_read", 1);
                for (JsonObject reply : api.store().all("comment_reply")) {
                    if (userId.equals(Routes.text(reply, "by_id")) && postId.equals(Routes.text(reply, "post_id"))) {
                        api.store().update("comment_reply", reply.get("id").getAsLong(), read);
                        api.log("reply read: " + reply.get("id"));
                    }
                }
                return new JsonObject();
            }
        };
    }
}
