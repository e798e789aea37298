/*
 * Holds one permission name string as Manifest.permission.C2D_MESSAGE.
 */
package selsadex.surviveconquer;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "selsadex.surviveconquer.permission.C2D_MESSAGE";
    }
}
