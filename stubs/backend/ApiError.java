// Stand-in for the app's API server (not the real one): a route's refusal.
package backend;

/** Thrown by a route to answer {"error":<code>,"msg":<message>}. */
public class ApiError extends Exception {
    /** The app's codes: 2001 a list with nothing in it, 2000 no more pages; 1 otherwise. */
    final int code;

    public ApiError(String msg) {
        this(1, msg);
    }

    /** A record that the refusal carries (encrypted into iv/code like a success), or null. */
    final com.google.gson.JsonElement data;

    public ApiError(int code, String msg) {
        this(code, msg, null);
    }

    public ApiError(int code, String msg, com.google.gson.JsonElement data) {
        super(msg);
        this.code = code;
        this.data = data;
    }
}
