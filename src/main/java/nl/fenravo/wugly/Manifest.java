/*
 * Holds the app's permission name as a string constant for code.
 */
package nl.fenravo.wugly;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="nl.fenravo.wugly.permission.C2D_MESSAGE";
    }
}
