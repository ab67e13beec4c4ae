/*
 * Stand-in for easypermissions, which no registry serves: marks a no-argument method (any
 * visibility) of a receiver passed to EasyPermissions.onRequestPermissionsResult, to be run
 * again once every permission of the request with this code has been granted.
 */
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    /** The request code passed to EasyPermissions.requestPermissions. */
    int value();
}
