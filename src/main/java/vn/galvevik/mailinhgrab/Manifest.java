/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package vn.galvevik.mailinhgrab;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "vn.galvevik.mailinhgrab.permission.C2D_MESSAGE";
    }
}
