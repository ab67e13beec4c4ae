/*
 * Stand-in for easypermissions, which no registry serves: runtime permission checks and
 * requests on top of ContextCompat / ActivityCompat / support Fragment, with the result
 * dispatched to PermissionCallbacks and to @AfterPermissionGranted methods. The app calls
 * hasPermissions(Context, String...), requestPermissions(host, rationale, requestCode,
 * perms...) with an Activity or a Context (the Activity) as host, and
 * onRequestPermissionsResult(requestCode, permissions, grantResults, receivers...).
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EasyPermissions {

    /** Implemented by hosts that want to hear which permissions of a request were granted or denied. */
    public interface PermissionCallbacks {
        /** Called with the permissions of the request that were granted, when there are any. */
        void onPermissionsGranted(int requestCode, List<String> perms);

        /** Called with the permissions of the request that were denied, when there are any. */
        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    private EasyPermissions() {
    }

    /**
     * True when every given permission is held. Below Android M permissions are granted at
     * install time, so this is always true there.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requests the given permissions for the host: an Activity, a support Fragment, or a
     * Context that is (or wraps) an Activity. If the system says a rationale should be shown for
     * any of them, a dialog with the rationale is shown first; confirming it makes the request,
     * cancelling it reports every permission as denied to the host if it is a
     * PermissionCallbacks. The result reaches the host's onRequestPermissionsResult, which
     * should forward it to onRequestPermissionsResult here.
     */
    public static void requestPermissions(final Object host, String rationale,
                                          final int requestCode, final String... perms) {
        final Activity activity = activityOf(host);
        if (activity == null) {
            throw new IllegalArgumentException("Cannot request permissions for host " + host
                    + ": it must be an Activity, a support Fragment attached to one, or a Context wrapping an Activity");
        }

        boolean showRationale = false;
        for (String perm : perms) {
            if (shouldShowRationale(host, activity, perm)) {
                showRationale = true;
                break;
            }
        }

        if (showRationale && rationale != null && rationale.length() > 0) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            executeRequest(host, activity, requestCode, perms);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (host instanceof PermissionCallbacks) {
                                ((PermissionCallbacks) host).onPermissionsDenied(requestCode,
                                        new ArrayList<String>(Arrays.asList(perms)));
                            }
                        }
                    })
                    .show();
        } else {
            executeRequest(host, activity, requestCode, perms);
        }
    }

    /**
     * Sorts the result into granted and denied permissions and, for each receiver, calls
     * onPermissionsGranted (if any were granted) and onPermissionsDenied (if any were denied)
     * when it is a PermissionCallbacks, and, when all were granted, runs its methods annotated
     * with @AfterPermissionGranted(requestCode).
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        int count = Math.min(permissions.length, grantResults.length);
        for (int i = 0; i < count; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }

        for (Object receiver : receivers) {
            if (receiver == null) {
                continue;
            }
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
            if (!granted.isEmpty() && denied.isEmpty()) {
                runAnnotatedMethods(receiver, requestCode);
            }
        }
    }

    private static void executeRequest(Object host, Activity activity, int requestCode, String[] perms) {
        if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(perms, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
        }
    }

    private static boolean shouldShowRationale(Object host, Activity activity, String perm) {
        if (host instanceof Fragment) {
            return ((Fragment) host).shouldShowRequestPermissionRationale(perm);
        }
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
    }

    private static Activity activityOf(Object host) {
        if (host instanceof Fragment) {
            return ((Fragment) host).getActivity();
        }
        Object current = host;
        while (current instanceof Context) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            if (!(current instanceof ContextWrapper)) {
                return null;
            }
            Context base = ((ContextWrapper) current).getBaseContext();
            if (base == current) {
                return null;
            }
            current = base;
        }
        return null;
    }

    /**
     * Runs every no-argument method of the receiver's class and its superclasses (up to the
     * framework classes) annotated with @AfterPermissionGranted(requestCode). An overridden
     * method is run once.
     */
    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        Set<String> seenOverridable = new HashSet<String>();
        Class<?> clazz = receiver.getClass();
        while (clazz != null && !isFrameworkClass(clazz)) {
            for (Method method : clazz.getDeclaredMethods()) {
                AfterPermissionGranted annotation = method.getAnnotation(AfterPermissionGranted.class);
                if (annotation == null || annotation.value() != requestCode) {
                    continue;
                }
                if (method.getParameterTypes().length != 0) {
                    throw new IllegalStateException("@AfterPermissionGranted method " + method
                            + " must take no arguments");
                }
                boolean overridable = !Modifier.isPrivate(method.getModifiers())
                        && !Modifier.isStatic(method.getModifiers());
                if (overridable && !seenOverridable.add(method.getName())) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    method.invoke(Modifier.isStatic(method.getModifiers()) ? null : receiver);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("Cannot run @AfterPermissionGranted method " + method, e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new RuntimeException(cause);
                }
            }
            clazz = clazz.getSuperclass();
        }
    }

    private static boolean isFrameworkClass(Class<?> clazz) {
        String name = clazz.getName();
        return name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")
                || name.startsWith("javax.");
    }
}
