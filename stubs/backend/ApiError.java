// Stand-in for the app's API server (not the real one): a route's refusal.
package backend;

/** Thrown by a route to answer {"error":1,"msg":<message>}. */
public class ApiError extends Exception {

    public ApiError(String msg) {
        super(msg);
    }
}
